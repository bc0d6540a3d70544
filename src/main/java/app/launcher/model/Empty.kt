/*
 * Wraps one nullable value and prints it inside `Empty[...]`.
 */
package app.launcher.model

internal class Empty(@JvmField val value: Any?) {
    override fun toString() = "Empty[$value]"
}

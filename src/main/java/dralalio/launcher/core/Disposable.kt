/*
 * Contract for objects that release what they hold when dispose is called.
 */
package dralalio.launcher.core

interface Disposable {
    fun dispose()
}

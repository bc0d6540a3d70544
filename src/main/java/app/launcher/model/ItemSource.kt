/*
 * Declares a type that exposes one ItemInfo through its items property.
 */
package app.launcher.model

interface ItemSource {
    val items: ItemInfo
}

/*
 * Abstract base for an item group tied to a host and source model; single-item add, update and
 * remove wrap the item in a one-element list and defer to the subclass's bulk methods.
 */
package app.launcher.model

import dralalio.launcher.core.ItemModel
import model.LauncherHost

abstract class ItemGroup(protected val host: LauncherHost, protected val source: ItemModel, val index: Int, val count: Int) {
    abstract fun isEnabled(): Boolean

    abstract fun addItems(items: List<ItemInfo>)

    fun addItem(item: ItemInfo) {
        addItems(listOf(item))
    }

    abstract fun updateItems(items: List<ItemInfo>)

    fun updateItem(item: ItemInfo) {
        updateItems(listOf(item))
    }

    abstract fun removeItems(items: List<ItemInfo>)

    fun removeItem(item: ItemInfo) {
        removeItems(listOf(item))
    }
}

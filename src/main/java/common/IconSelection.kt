package common

import android.os.Bundle
import android.view.View
import app.launcher.model.BaseItem
import app.launcher.model.ItemDescriptor
import app.launcher.model.ItemInfo
import app.launcher.model.ItemKey
import app.launcher.model.LaunchSource
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.ItemModel
import dralalio.launcher.scrollbar.Container
import dralalio.launcher.util.LaunchOptions
import java.text.Collator

/**
 * An item the user can pick and open: apps, shortcuts and actions. A bound view opens it on tap.
 */
abstract class IconSelection(
    model: ItemModel,
    descriptor: ItemDescriptor,
    key: ItemKey
) : ItemInfo(model, descriptor, key) {

    @get:JvmName("labelValue")
    val label: String get() = getLabel()

    /** The scrollbar section the item is listed under. */
    open fun getScrollbarContainer(): Container = getDescriptorContainer()

    /** Throws unless the item may be stored. */
    fun validate(): IconSelection {
        requirePersistable()
        return this
    }

    /** Makes the view open this item on tap, for the given list row. */
    fun bindView(owner: AppContainer, view: View, item: BaseItem) {
        view.setOnClickListener { v -> onOpen(owner, v, item, LaunchOptions.forView(v)) }
        view.contentDescription = getLabelText()
    }

    /** A tap on the row of [item]. */
    open fun onOpen(appContainer: AppContainer, view: View, item: BaseItem, data: Bundle?) {
        open(appContainer, view, LaunchSource.LIST, data)
    }

    override fun open(launcher: AppContainer, view: View?, source: LaunchSource?, options: Bundle?) {
        onOpenItem(launcher, source)
    }

    override fun isAvailable(): Boolean = true

    companion object {
        /** Label order of the user's locale, then key order. */
        fun comparator(app: AppContainer): Comparator<IconSelection> {
            val collator = Collator.getInstance(app.context.resources.configuration.locales[0])
            return Comparator { a, b ->
                val byLabel = collator.compare(a.label, b.label)
                if (byLabel != 0) byLabel else a.itemKey.id - b.itemKey.id
            }
        }
    }
}

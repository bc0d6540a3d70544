package common

import app.launcher.model.ItemInfo
import dralalio.launcher.core.LauncherModules

/** Told which items got new icons, so their views rebind. */
interface IconChangeListener {
    fun onIconsChanged(items: List<ItemInfo>)
}

/**
 * Marks the icons of the launcher's items stale after a shape or icon pack change, reloads them
 * when [reload] is set, and tells the app's IconChangeListener.
 */
class IconUpdater(private val modules: LauncherModules, private val mode: Mode, private val reload: Boolean = true) {

    enum class Mode {
        /** Apps and shortcuts, the launcher's own icon included. */
        ALL_ICONS,
        /** Apps only, without the launcher's own icon. */
        APP_ICONS_WITHOUT_LAUNCHER_ICON
    }

    /** The items whose icons were invalidated. */
    fun selectItems(): List<ItemInfo> = when (mode) {
        Mode.ALL_ICONS -> modules.storage.getSortedItems()
        Mode.APP_ICONS_WITHOUT_LAUNCHER_ICON -> modules.storage.getVisibleApps()
            .filter { it.itemDescriptor.packageName != modules.context.packageName }
    }

    suspend fun update(): List<ItemInfo> {
        val items = selectItems()
        for (item in items) {
            item.setIconLoaded(false)
            if (reload) item.loadIconAsync()
        }
        modules.getIconManager().createIconFactory().notifyIconsChanged(items)
        return items
    }
}

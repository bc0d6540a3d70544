/*
 * Asks LauncherApps for the dynamic, manifest and pinned shortcuts of each user profile and wraps
 * each one as a ShortcutInfoItem. reload() does the query and stores the result in shortcutItems,
 * which stays empty until reload has run. getIcon loads the drawable for one ShortcutInfo at a
 * chosen or the device density.
 */
package model

import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import android.os.Process
import dralalio.launcher.core.ItemModel
import dralalio.launcher.shortcut.ShortcutInfoItem
import dralalio.launcher.shortcut.ShortcutItem

/** The shortcuts LauncherApps offers for every profile, as ShortcutItems; reload() refreshes them. */
class ShortcutProvider(private val model: ItemModel) {

    /**
     * Null when the service is missing; reload then returns an empty list without touching
     * shortcutItems, and getIcon returns null.
     */
    private val launcherApps: LauncherApps? = model.context.getSystemService(LauncherApps::class.java)

    /**
     * Volatile, so a list that reload sets on one thread is seen by readers on another; the list
     * is replaced whole.
     */
    @Volatile
    var shortcutItems: List<ShortcutItem> = emptyList()
        private set

    fun reload(): List<ShortcutItem> {
        val apps = launcherApps ?: return emptyList()
        val query = LauncherApps.ShortcutQuery().setQueryFlags(
            LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or
                LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
        )
        val items = ArrayList<ShortcutItem>()
        // When no profiles are reported, the calling process's own user is queried.
        for (user in apps.profiles.ifEmpty { listOf(Process.myUserHandle()) }) {
            // A profile that throws adds nothing, and the remaining profiles are still read.
            val found = try {
                apps.getShortcuts(query, user)
            } catch (e: SecurityException) {
                null // not the default launcher
            } catch (e: IllegalStateException) {
                null // user locked
            }
            found?.forEach { items.add(ShortcutInfoItem(model, this, it)) }
        }
        shortcutItems = items
        return items
    }

    /** The shortcut's icon at [density] (dpi; 0 for the device's). */
    fun getIcon(info: ShortcutInfo, density: Int): Drawable? = try {
        // Density 0 means the display's own dpi: on a 420 dpi screen, 0 asks for 420.
        launcherApps?.getShortcutIconDrawable(info, if (density != 0) density else model.context.resources.displayMetrics.densityDpi)
    } catch (e: Exception) {
        // Any failure while loading the icon yields null instead of being thrown.
        null
    }
}

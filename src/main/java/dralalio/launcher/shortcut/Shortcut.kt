/*
 * Wraps a stored shortcut row as a launcher icon item. It binds the row's label, key, letter
 * section and position once at construction, asks LauncherApps for the live icon when one is
 * needed, and starts the shortcut through LauncherApps on open. The row's user serial is turned
 * into a UserHandle on each call; when it maps to no user, no icon loads and open returns without
 * launching.
 */
package dralalio.launcher.shortcut

import android.content.pm.LauncherApps
import common.getBounds
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.launcher.model.ItemDescriptor
import app.launcher.model.ItemKey
import app.launcher.model.LaunchSource
import common.IconSelection
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.ItemModel
import dralalio.launcher.scrollbar.LetterItem

/** A shortcut placed in the launcher, from its stored row. */
class Shortcut(model: ItemModel, val entity: ShortcutEntity) : IconSelection(
    model,
    ItemDescriptor(entity.packageName, model.context),
    ItemKey(entity.rowId, ItemKey.TYPE_SHORTCUT)
) {
    init {
        // The bound key joins package and shortcut id with a slash, e.g. package "p" and id "s"
        // give "p/s".
        bind(entity.rowId, entity.label, "${entity.packageName}/${entity.shortcutId}", null, 0,
            LetterItem.forLabel(entity.label), 0, entity.position)
    }

    /**
     * Looked up on each access; when it is null, every use below does nothing.
     */
    private val launcherApps: LauncherApps? get() = context.getSystemService(LauncherApps::class.java)

    private fun user() = launcher.userManager.getUserForSerialNumber(entity.userId)

    override fun loadIcon(): Drawable? = try {
        // Matching dynamic, manifest and pinned shortcuts finds the stored id whatever kind of
        // shortcut it now is.
        val query = LauncherApps.ShortcutQuery()
            .setPackage(entity.packageName)
            .setShortcutIds(listOf(entity.shortcutId))
            .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or
                LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)
        val info = user()?.let { launcherApps?.getShortcuts(query, it)?.firstOrNull() }
        info?.let { launcherApps?.getShortcutIconDrawable(it, context.resources.displayMetrics.densityDpi) }
    } catch (e: Exception) {
        null
    }

    override fun isPersistable(): Boolean = true

    override fun open(launcher: AppContainer, view: View?, source: LaunchSource?, options: Bundle?) {
        // Bounds of the tapped view go to startShortcut as the launch source; null when there is
        // no view.
        val bounds = view?.getBounds()
        val user = user() ?: return
        launcherApps?.startShortcut(entity.packageName, entity.shortcutId, bounds, options, user)
        // Reached only after a user was found and the start was attempted.
        onOpenItem(launcher, source)
    }
}

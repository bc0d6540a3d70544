/*
 * Turns one Sesame shortcut action into a launcher item: the constructor derives the item's
 * descriptor from the shortcut's package, falling back to a fixed package name when it is null,
 * and derives the key from the action category. Construction then binds the item's label and
 * container, loadIcon asks SesameIconProvider for an icon by category and package, and onOpen
 * fires the action's intent. For "call" actions on devices with runtime permissions, onOpen may
 * ask for CALL_PHONE and return without launching.
 */
package dralalio.launcher.sesame

import android.Manifest
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.launcher.model.BaseItem
import common.IconSelection
import app.launcher.model.ItemDescriptor
import app.launcher.model.ItemKey
import common.LauncherFlags
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.ItemModel
import dralalio.launcher.scrollbar.Container
import dralalio.launcher.util.DeviceFlags
import kotlinx.coroutines.launch
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

class SesameActionItem(
    model: ItemModel,
    val shortcut: SesameShortcut,
    val action: ShortcutAction
) : IconSelection(
    model,
    ItemDescriptor(shortcut.packageName ?: "ninja.sesame.app.edge", model.contextHolder.context),
    ItemKey(action.category.hashCode(), 4)
) {
    init {
        // Construction throws IllegalArgumentException for the "open" category.
        require(action.category != "open")
        bindItem(action.category.hashCode())
    }

    fun bindItem(id: Int) {
        // A null label is bound as an empty string.
        bind(id, action.label ?: "", "#", null, 0, Container.defaultContainer(), 0, 0)
    }

    override fun loadIcon(): Drawable? {
        return SesameIconProvider.iconFor(launcher, action.category, shortcut.packageName)
    }

    override val isDraggable get() = LauncherFlags.isDragEnabled()

    override fun onOpen(appContainer: AppContainer, view: View, item: BaseItem, data: Bundle?) {
        // Only "call" actions are gated, and only when permission requests are not skipped and the
        // device uses runtime permissions.
        if (action.category == "call" && !DeviceFlags.skipPermissionRequests && DeviceFlags.hasRuntimePermissions) {
            // Ask for the call permission first instead of launching the action.
            if (!appContainer.permissions.hasPermission(Manifest.permission.CALL_PHONE) && appContainer.permissions.canRequestPermission()) {
                // The request runs in a coroutine, and the method returns without starting the
                // intent, so nothing here re-launches the action once permission is granted.
                appContainer.launch {
                    appContainer.permissions.requestPermission(Manifest.permission.CALL_PHONE)
                }
                return
            }
        }
        // Intent's builder methods return the same Intent, so action.intent itself is changed, and
        // setFlags replaces any flags it already had.
        val intent = action.intent
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        appContainer.activityStarter.startIntent(intent)
    }
}

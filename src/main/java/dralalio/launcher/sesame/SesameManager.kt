package dralalio.launcher.sesame

import dralalio.launcher.core.ItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.AppsManager
import ninja.sesame.lib.bridge.v1.SesameFrontend

/**
 * Sesame's shortcuts as launcher items: every action of every shortcut except the "open" ones
 * (opening the app is the app item's job) becomes a SesameActionItem.
 */
class SesameManager(private val model: ItemModel, private val apps: AppsManager) {

    /** True when the Sesame app is installed. */
    fun isAvailable(): Boolean = SesameFrontend.isAvailable(model.context)

    /** Reads the shortcuts (of [packageName] only, when given) off the main thread. */
    suspend fun loadActionItems(packageName: String? = null): List<SesameActionItem> {
        val shortcuts = withContext(Dispatchers.IO) { SesameFrontend.getShortcuts(model.context, packageName) }
        return shortcuts.flatMap { shortcut ->
            shortcut.actions.filter { it.category != "open" }.map { SesameActionItem(model, shortcut, it) }
        }
    }
}

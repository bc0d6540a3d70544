/*
 * Picks a drawable for a Sesame action: a built-in system symbol when its category is one of five
 * listed ones, otherwise an installed app's icon.
 */
package dralalio.launcher.sesame

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import dralalio.launcher.core.ItemModel
import ninja.sesame.lib.bridge.v1.SesameFrontend

/** Icons of Sesame actions: a symbol for the common categories, else the app's own icon. */
object SesameIconProvider {
    /**
     * Categories are matched exactly as written.
     */
    private val categoryIcons = mapOf(
        "call" to android.R.drawable.sym_action_call,
        "message" to android.R.drawable.sym_action_chat,
        "email" to android.R.drawable.sym_action_email,
        "navigate" to android.R.drawable.ic_menu_mapmode,
        "search" to android.R.drawable.ic_menu_search,
    )

    fun iconFor(launcher: ItemModel, category: String, packageName: String?): Drawable? {
        val context = launcher.context
        categoryIcons[category]?.let { return context.getDrawable(it) }
        return try {
            // Without a package name, Sesame's own icon is used; a package that is not installed
            // gives null.
            context.packageManager.getApplicationIcon(packageName ?: SesameFrontend.SESAME_PACKAGE)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}

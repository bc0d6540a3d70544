package dralalio.launcher.icon

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.widget.Toast
import androidx.core.content.edit
import app.launcher.model.CustomIcon
import app.launcher.model.SelectedIcon
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer

/** What the icon pack dialog chose for one icon besides a pack. */
sealed class IconChoice

/** The icon is hidden. */
object NoIcon : IconChoice()

/** The chosen pack is no longer installed. */
data class PackNotFound(val packageName: String) : IconChoice()

/**
 * The custom icon choices of single items, kept per item key: "~none~" for no icon, or the
 * package of the pack chosen for the item.
 */
class CustomIconManager(private val context: Context) {
    private val prefs = context.getSharedPreferences("custom_icons", Context.MODE_PRIVATE)

    /** The item's current choice; deletable when the user stored one. */
    fun getCustomIcon(key: String): CustomIcon = CustomIcon(key, prefs.getString(key, null))

    fun onSelected(icon: SelectedIcon, choice: IconChoice) {
        when (choice) {
            NoIcon -> prefs.edit { putString(icon.key, NONE) }
            is PackNotFound -> Toast.makeText(context, context.getString(R.string.looks_icon_pack_not_found, choice.packageName), Toast.LENGTH_SHORT).show()
        }
    }

    fun onIconSelected(icon: SelectedIcon, pack: IconPackItem) {
        prefs.edit { putString(icon.key, pack.packageName) }
    }

    fun onReset(icon: SelectedIcon) {
        prefs.edit { remove(icon.key) }
    }

    /** Opens the store's search for icon packs. */
    fun showMoreIconPacks(container: AppContainer) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=icon%20pack&c=apps"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            Toast.makeText(context, R.string.looks_no_store, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val NONE = "~none~"

        /** The resources of an installed pack, or null when it is not installed. */
        fun getResources(context: Context, packageName: String): Resources? = try {
            context.packageManager.getResourcesForApplication(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}

package dralalio.launcher.icon

import android.content.Context
import android.content.Intent
import app.launcher.model.SelectedIcon
import dralalio.launcher.R

/**
 * What the icon pack dialog lists: the built-in entries and the installed packs, the current pack,
 * and the icon being changed (null when the pack is chosen for the whole launcher).
 */
class IconPackList(
    val packs: List<IconPackItem>,
    private val currentPackageName: String,
    private val selectedIcon: SelectedIcon?
) {
    fun getCurrentPackageName(): String = currentPackageName

    fun getSelectedIcon(): SelectedIcon? = selectedIcon

    companion object {
        /** Intents icon pack apps answer to. */
        val PACK_ACTIONS = listOf(
            "org.adw.launcher.THEMES",
            "com.gau.go.launcherex.theme",
            "com.novalauncher.THEME",
            "com.teslacoilsw.launcher.THEME"
        )

        /** Packages of the installed icon packs, by label. */
        fun findInstalledPacks(context: Context): List<IconPackItem> {
            val pm = context.packageManager
            return PACK_ACTIONS.flatMap { pm.queryIntentActivities(Intent(it), 0) }
                .map { it.activityInfo.packageName }
                .distinct()
                .map { IconPackItem(IconPackItem.loadLabel(context, it), it, true) }
                .sortedBy { it.title.lowercase() }
        }

        /**
         * "None" first, then "reset" when one icon is being changed, the built-in dots pack and
         * the installed packs. The current pack is "~none~" when none is stored.
         */
        fun load(context: Context, iconManager: IconManager, selectedIcon: SelectedIcon?): IconPackList {
            val packs = ArrayList<IconPackItem>()
            packs += IconPackItem(context.getString(R.string.looks_icon_pack_none), "~none~", false)
            if (selectedIcon != null) {
                packs += IconPackItem(context.getString(R.string.looks_icon_pack_reset), "~reset~", false)
            }
            packs += IconPackItem(context.getString(R.string.looks_icon_pack_dots), "~dots~", false)
            packs += findInstalledPacks(context)
            return IconPackList(packs, iconManager.getIconPackPackage() ?: "~none~", selectedIcon)
        }
    }
}

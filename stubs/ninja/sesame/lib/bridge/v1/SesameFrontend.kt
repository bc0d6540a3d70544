/*
 * Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge.v1, another app's library, not
 * served): SesameFrontend, SesameShortcut and ShortcutAction, only the members the app calls.
 * Shortcuts are read from the Sesame app's content provider through the ContentResolver; the
 * integration dialog asks Sesame, through an intent, to link with this launcher.
 */
package ninja.sesame.lib.bridge.v1

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View

/** One action of a shortcut: what it does ([category]), its label and the intent that runs it. */
class ShortcutAction(val category: String, val label: String?, val intent: Intent)

/** One Sesame shortcut of the app [packageName] with its actions. */
class SesameShortcut(val id: String, val packageName: String?, val label: String?, val actions: List<ShortcutAction>)

object SesameFrontend {
    const val SESAME_PACKAGE = "ninja.sesame.app.edge"
    const val ACTION_REQUEST_INTEGRATION = "ninja.sesame.app.action.REQUEST_INTEGRATION"
    const val COLUMN_ID = "shortcut_id"
    const val COLUMN_PACKAGE = "package"
    const val COLUMN_LABEL = "label"
    const val COLUMN_ACTION_CATEGORY = "action_category"
    const val COLUMN_ACTION_LABEL = "action_label"
    const val COLUMN_ACTION_INTENT = "action_intent"

    @JvmField
    val SHORTCUTS_URI: Uri = Uri.parse("content://$SESAME_PACKAGE.bridge/shortcuts")

    private var dialogContext: Context? = null
    private var dialogLayout = 0
    private var positiveId = 0
    private var negativeId = 0

    /** True when the Sesame app is installed. */
    fun isAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(SESAME_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * Shortcuts from Sesame's provider, one row per action, grouped by shortcut id in row order;
     * [packageName] limits them to one app. Empty when Sesame is missing or refuses access.
     */
    fun getShortcuts(context: Context, packageName: String? = null): List<SesameShortcut> {
        val cursor = try {
            context.contentResolver.query(
                SHORTCUTS_URI, null,
                if (packageName != null) "$COLUMN_PACKAGE = ?" else null,
                if (packageName != null) arrayOf(packageName) else null, null
            )
        } catch (e: SecurityException) {
            null
        } ?: return emptyList()
        val rows = LinkedHashMap<String, Triple<String?, String?, MutableList<ShortcutAction>>>()
        cursor.use { c ->
            while (c.moveToNext()) {
                val id = c.getString(c.getColumnIndexOrThrow(COLUMN_ID))
                val entry = rows.getOrPut(id) {
                    Triple(c.getString(c.getColumnIndexOrThrow(COLUMN_PACKAGE)),
                        c.getString(c.getColumnIndexOrThrow(COLUMN_LABEL)), ArrayList())
                }
                val intent = try {
                    Intent.parseUri(c.getString(c.getColumnIndexOrThrow(COLUMN_ACTION_INTENT)), Intent.URI_INTENT_SCHEME)
                } catch (e: Exception) {
                    continue
                }
                entry.third.add(ShortcutAction(c.getString(c.getColumnIndexOrThrow(COLUMN_ACTION_CATEGORY)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ACTION_LABEL)), intent))
            }
        }
        return rows.map { (id, row) -> SesameShortcut(id, row.first, row.second, row.third) }
    }

    /** Sets the layout (with its positive and negative button ids) of the integration dialog. */
    fun setIntegrationDialog(context: Context, layoutRes: Int, positiveButtonId: Int, negativeButtonId: Int) {
        dialogContext = context
        dialogLayout = layoutRes
        positiveId = positiveButtonId
        negativeId = negativeButtonId
    }

    /**
     * Shows the integration dialog set before; its positive button asks Sesame to link with this
     * app. Returns false when no dialog was set.
     */
    fun showIntegrationDialog(activity: Activity): Boolean {
        if (dialogLayout == 0) return false
        val view = LayoutInflater.from(activity).inflate(dialogLayout, null)
        val dialog = AlertDialog.Builder(activity).setView(view).create()
        view.findViewById<View>(positiveId)?.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(ACTION_REQUEST_INTEGRATION).setPackage(SESAME_PACKAGE)
                .putExtra(Intent.EXTRA_PACKAGE_NAME, (dialogContext ?: activity).packageName)
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Sesame missing: its store page instead, when something can show it.
                runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$SESAME_PACKAGE"))) }
            }
        }
        view.findViewById<View>(negativeId)?.setOnClickListener { dialog.dismiss() }
        dialog.show()
        return true
    }
}

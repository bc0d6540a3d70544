/*
 * Looks up the reply dialog's views under the home activity's action root and configures them
 * once, at construction; later text updates go to whatever dialog the activity currently shows,
 * but only if it is a TextDialog.
 */
package app.launcher.model

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import common.LauncherFlags
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.ui.HomeActivity

class ReplyDialog(private val app: AppContainer, private val activity: HomeActivity) {
    /**
     * requireViewById throws if an id is absent, so construction fails unless the activity layout
     * already contains all these views.
     */
    val rootView: View = activity.rootLayout().requireViewById(R.id.action_root_view)

    val dialogLayout: ViewGroup = rootView.requireViewById(R.id.dialog)
    val maxHeightLayout: ViewGroup = rootView.requireViewById(R.id.max_height_layout)
    val recyclerView: RecyclerView = rootView.requireViewById(R.id.recycler_view)
    val replyEditText: EditText = rootView.requireViewById(R.id.reply_edit_text)
    val headerView: View = rootView.requireViewById(R.id.header_view)

    init {
        recyclerView.layoutManager = LinearLayoutManager(
            app.context(), RecyclerView.VERTICAL, false
        )
        replyEditText.typeface = app.appearance().fonts().typeface(false, true)
        if (LauncherFlags.needsDialogMargins()) {
            val margin = Dimensions.pixelSize(activity, R.dimen.material8)
            // The cast assumes the container's parent uses margin-capable layout params;
            // reassigning the params is what applies the new margins.
            val params = maxHeightLayout.layoutParams as ViewGroup.MarginLayoutParams
            params.marginStart = margin
            params.marginEnd = margin
            maxHeightLayout.layoutParams = params
        }
    }

    fun setDialogText(text: CharSequence) {
    // Does nothing when no dialog is showing or the current one is not a TextDialog.
    val dialog = activity.currentDialog() as? TextDialog ?: return
        dialog.setText(text)
    }
}

package dralalio.launcher.util

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import common.resolveColorAttr
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.util.LauncherUtil.openHomeSettings

/**
 * Asks the user to choose the default home app: a card in [parent] (the activity's dialog root)
 * whose button opens the system's home settings (or, failing that, the home chooser). Shown on
 * construction.
 */
class ChooserDialog(private val app: AppContainer, private val activity: Activity, private val parent: ViewGroup) {

    val view: View = buildView()

    init {
        parent.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        parent.visibility = View.VISIBLE
    }

    fun isShowing(): Boolean = view.parent === parent

    fun dismiss() {
        parent.removeView(view)
        if (parent.childCount == 0) parent.visibility = View.GONE
    }

    private fun buildView(): View {
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        // The dialog root's themed context: the card, texts and buttons take its day/night colours.
        val context = parent.context
        val card = LinearLayout(context)
        card.orientation = LinearLayout.VERTICAL
        card.setPadding(pad, pad, pad, pad)
        card.setBackgroundColor(context.resolveColorAttr(android.R.attr.colorBackground))
        card.addView(TextView(context).apply { setText(R.string.home_chooser_message) })
        val buttons = LinearLayout(context)
        buttons.gravity = Gravity.END
        buttons.addView(Button(context).apply {
            setText(R.string.home_chooser_cancel)
            setOnClickListener { dismiss() }
        })
        buttons.addView(Button(context).apply {
            setText(R.string.home_chooser_choose)
            setOnClickListener {
                dismiss()
                activity.openHomeSettings(it)
            }
        })
        card.addView(buttons)
        return card
    }
}

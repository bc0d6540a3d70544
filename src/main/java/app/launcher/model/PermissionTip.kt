package app.launcher.model

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import dralalio.launcher.core.AppContainer
import model.inflatePromptCard

/** Asked by the prompt manager whether to show, and for, a permission prompt. */
interface PermissionCallback {
    fun shouldRequestPermission(promptType: PromptType): Boolean
    fun createPermissionTip(promptType: PromptType, callback: PermissionTip.Callback): PermissionTip
}

/** A tip card asking for a permission; its button runs [clickFun]. */
class PermissionTip(
    val callback: Callback,
    val message: Int,
    val buttonText: Int,
    val icon: Int,
    private val clickFun: (PermissionTip, View) -> Unit
) {
    /** Told when the tip's button was used, so the tip can be removed. */
    fun interface Callback {
        fun onTipDone(tip: PermissionTip)
    }

    fun createView(parent: ViewGroup): View = inflatePromptCard(parent, message, buttonText, icon) { performClick(it) }

    fun performClick(view: View) {
        clickFun(this, view)
        callback.onTipDone(this)
    }
}

/**
 * A permission tip as a row of the home list's tips row, after the most-used tip ([order] from 1).
 * The card is made anew at each bind, so a recycled row always runs its own tip's button.
 */
class PermissionTipHsi(app: AppContainer, val tip: PermissionTip, private val order: Int) :
    HomeHsi(app, RowType.MOST_USED_INFO, -order.toLong(), VIEW_TYPE) {

    override fun order(): Int = order

    override fun createView(parent: ViewGroup): View = FrameLayout(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onBindView(holder: ItemAdapter.ItemHolder, view: View) {
        super.onBindView(holder, view)
        val frame = view as FrameLayout
        frame.removeAllViews()
        frame.addView(tip.createView(frame))
    }

    companion object {
        /** Apart from the other rows' view types (100 + row type). */
        private const val VIEW_TYPE = 99
    }
}

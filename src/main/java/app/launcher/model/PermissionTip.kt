package app.launcher.model

import android.view.View
import android.view.ViewGroup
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

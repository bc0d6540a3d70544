package dralalio.launcher.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.R
import model.PurchaseState

/** Plain message dialogs, built with [Builder] into an [ActionDialog]. */
object SimpleDialog {

    /**
     * Collects title, message, icon, buttons and an optional view under the usual names and
     * hands them to [ActionDialog.Builder] in [build].
     */
    class Builder(val context: Context) {
        @set:JvmName("putTitle")
        var title: CharSequence? = null
        @set:JvmName("putMessage")
        var message: CharSequence? = null
        private var icon: Drawable? = null
        private var image: Drawable? = null
        private var cancelable = true
        private var view: View? = null
        private var purchase: PurchaseState? = null
        private var positive: Pair<CharSequence, ((LauncherDialogFragment, View) -> Unit)?>? = null
        private var negative: Pair<CharSequence, ((LauncherDialogFragment, View) -> Unit)?>? = null
        private var offerTrial: Boolean? = null

        fun setTitle(res: Int) = setTitle(context.getText(res))
        fun setTitle(text: CharSequence) { title = text }
        fun setMessage(res: Int) = setMessage(context.getText(res))
        fun setMessage(text: CharSequence) { message = text }
        fun setMessageRes(res: Int) = setMessage(res)
        fun setCancelable(cancelable: Boolean = true) { this.cancelable = cancelable }
        fun setIcon(drawable: Drawable?) { icon = drawable }

        /** Shows [drawable] as the dialog's image and sets whether the dialog can be cancelled. */
        fun setIcon(drawable: Drawable?, cancelable: Boolean) {
            image = drawable
            this.cancelable = cancelable
        }

        /** A pro prompt: the pro icon; [setButtons] then offers the purchase. */
        fun setIcon(state: PurchaseState) {
            purchase = state
            icon = context.getDrawable(state.proIcon)
        }

        /** The pro description as message. */
        fun setDescription() = setMessage(R.string.dialog_pro_description)

        /** Purchase buttons of the pro state given to [setIcon], with a free trial if [withTrial]. */
        fun setButtons(withTrial: Boolean = false) {
            checkNotNull(purchase) { "setIcon(PurchaseState) must come first" }
            offerTrial = withTrial
        }

        fun setNeutralRes(withTrial: Boolean) = setButtons(withTrial)

        fun setView(view: View) { this.view = view }

        fun setPositiveButton(res: Int, onClick: ((LauncherDialogFragment, View) -> Unit)? = null) =
            setPositiveButton(context.getText(res), onClick)

        fun setPositiveButton(text: CharSequence, onClick: ((LauncherDialogFragment, View) -> Unit)? = null) {
            positive = text to onClick
        }

        fun setNegativeButton(res: Int = R.string.button_cancel, onClick: ((LauncherDialogFragment, View) -> Unit)? = null) {
            negative = context.getText(res) to onClick
        }

        /**
         * ActionDialog's builder keeps the title under setTitle, the button row under
         * setButtons and the dismissing button under its setNegativeButton.
         */
        fun build(): ActionDialog = ActionDialog(context, cancelable) { b ->
            b.setTitle(title ?: "")
            message?.let { b.setMessage(it) }
            b.setIcon(icon)
            image?.let { b.setImage(it, cancelable) }
            val state = purchase
            val trial = offerTrial
            if (state != null && trial != null) {
                b.setCheckbox(state, trial)
            } else positive?.let { (text, onClick) ->
                b.setButtons(text, onClick = { f, v -> if (v != null) onClick?.invoke(f, v) })
            }
            negative?.let { (text, onClick) ->
                b.setNegativeButton(text) { f, v -> if (v != null) onClick?.invoke(f, v) }
            }
            b.setCancelOnTouchOutside(cancelable)
        }.also { it.contentView = view }
    }
}

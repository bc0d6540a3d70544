/*
 * Builds a dialog whose content is set once through a builder lambda and then frozen into
 * read-only properties. Construction runs the block against an inner Builder, copies each builder
 * field into the matching val, and createHolder hands the finished dialog to a
 * LauncherDialogFragment. Builder setters store text, drawables and callbacks, and the resource
 * variants first resolve ids through the dialog's Context. Several setters write a group of fields
 * at once, so the last call wins for the whole group. The PurchaseState helpers pick the positive
 * and negative buttons from that state.
 */
package dralalio.launcher.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import model.PurchaseState
import dralalio.launcher.R

/**
 * cancelable comes straight from the constructor and not from the builder, so the block cannot
 * change it.
 */
class ActionDialog(
    private val context: Context,
    val cancelable: Boolean,
    block: Function1<in Builder, Unit>
) : BaseDialog() {
    /**
     * Each value below is assigned once in init and never changes afterward; the nullable ones are
     * null when the builder left them unset or was given null.
     */
    val title: CharSequence
    val message: CharSequence?
    val positiveAction: Function2<in LauncherDialogFragment, in View?, Unit>?
    val negativeAction: Function2<in LauncherDialogFragment, in View?, Unit>?
    val checkChangeAction: Function2<in LauncherDialogFragment, in Boolean,Unit>?
    private val dismissAction: Function1<in LauncherDialogFragment, Unit>?
    val positiveText: CharSequence?
    val neutralText: CharSequence?
    val checkLabel: CharSequence?
    val negativeLabel: CharSequence?
    val icon: Drawable?
    val image: Drawable?
    val checked: Boolean
    val hasCheckBox: Boolean
    /**
     * 0 is the builder default and remains when setExtraButtonRes was never called.
     */
    val extraButtonRes: Int
    val extraButtonAction: Function2<in LauncherDialogFragment, in View?, Unit>?
    val cancelOnTouchOutside: Boolean

    init {
        // Builder is an inner class, so its resource setters use this dialog's context, which the
        // constructor parameter has already set before init runs.
        val builder = Builder().apply(block)
        // Construction fails with IllegalStateException unless the block called setTitle or
        // setTitleRes, because only those set the builder's title.
        title = builder.title ?: throw IllegalStateException("Title cannot be null")
        message = builder.message
        positiveAction = builder.positiveAction
        negativeAction = builder.negativeAction
        checkChangeAction = builder.checkChangeAction
        dismissAction = builder.dismissAction
        positiveText = builder.positiveText
        neutralText = builder.neutralText
        checkLabel = builder.checkLabel
        negativeLabel = builder.negativeLabel
        icon = builder.icon
        image = builder.image
        checked = builder.checked
        hasCheckBox = builder.hasCheckBox
        extraButtonRes = builder.extraButtonRes
        extraButtonAction = builder.extraButtonAction
        cancelOnTouchOutside = builder.cancelOnTouchOutside
    }

    /**
     * The parameter named context here is a DialogContext and shadows the Android Context property
     * inside this method.
     */
    override fun createHolder(context: DialogContext): DialogHolder<out BaseDialog> {
        return LauncherDialogFragment(context, this)
    }

    /** A view shown in the dialog's body, if any. */
    var contentView: View? = null

    /**
     * Passes the fragment to the stored dismiss callback; when that callback is null this does
     * nothing.
     */
    internal fun onDismiss(fragment: LauncherDialogFragment) {
        dismissAction?.invoke(fragment)
    }

    inner class Builder {
        var extraButtonRes: Int = 0
            private set
        var image:Drawable? = null
            private set
        var negativeAction: Function2<in LauncherDialogFragment, in View?, Unit>? = null
            private set
        var neutralText: CharSequence? = null
            private set
        var dismissAction: Function1<in LauncherDialogFragment, Unit>? = null
            private set
        var checkLabel: CharSequence? = null
            private set
        var positiveAction: Function2<in LauncherDialogFragment, in View?, Unit>? = null
            private set
        var hasCheckBox: Boolean = false
            private set
        var checkChangeAction: Function2<in LauncherDialogFragment, in Boolean, Unit>? = null
            private set
        var extraButtonAction: Function2<in LauncherDialogFragment, in View?, Unit>? = null
            private set
        /**
         * Off by default, but setCancelOnTouchOutside() called with no argument turns it on.
         */
        var cancelOnTouchOutside: Boolean = false
            private set
        var negativeLabel: CharSequence? = null
            private set
        /**
         * Starts true, so the checkbox is checked unless setImage or setImageRes passes false.
         */
        var checked: Boolean = true
            private set
        var title: CharSequence? = null
            private set
        var icon: Drawable? = null
            private set
        var positiveText: CharSequence? = null
            private set
        var message: CharSequence? = null
            private set
        fun setButtonsRes(
            positiveRes: Int,
            neutralRes: Int = 0,
            checkRes: Int = 0,
            onClick: Function2<in LauncherDialogFragment, in View?, Unit>? = null
        ) {
            // A zero neutral or check id becomes null and clears any earlier text; for example,
            // setButtonsRes(id) keeps only the positive text and click callback.
            this.setButtons(
                context.getText(positiveRes),
                if(neutralRes != 0) context.getText(neutralRes) else null,
                if(checkRes != 0) context.getText(checkRes) else null,
                onClick
            )
        }
        /**
         * One call sets both the image and the checkbox's initial state.
         */
        fun setImage(drawable: Drawable?, checked: Boolean) {
            this.image = drawable
            this.checked = checked
        }
        fun setImageRes(res: Int, checked: Boolean) {
            this.setImage(context.getDrawable(res), checked)
        }
        fun setCheckbox(df: PurchaseState, z: Boolean = false) {
            // resultFor(z) supplies both texts and a listener. The positive click passes only the
            // view to that listener and drops the fragment, and the check label is cleared.
            df.resultFor(z).let {
                this.setButtons(it.positiveText, it.neutralText, null) { _, view ->
                    it.listener.onClick(view)
                }
            }
        }
        // Offers enabling when the state allows it, otherwise the purchase buttons; the disable
        // button reports an unchecked state when the option was enabled.
        fun setCheckboxAction(df: PurchaseState, z: Boolean, onCheckedChange: Function2<in LauncherDialogFragment, in Boolean, Unit>?) {
            // Trace: purchased with z false gives an enable button whose click reports true, plus
            // a keep-disabled button that reports nothing. With z true it gives keep-enabled,
            // which does nothing, plus disable, which reports false.
            if(df.state.isPurchased) {
                setEnableButton(z) { soc, view ->
                    if(!z && df.state.isPurchased) onCheckedChange?.invoke(soc, true)
                }
            } else {
                setCheckbox(df,false)
            }
            // This runs in both branches, so the negative button is always the disable or
            // keep-disabled one, whatever setCheckbox chose for the positive slot.
            setDisableButton(z) { soc, view -> if(z) onCheckedChange?.invoke(soc, false)}
        }
        /**
         * The text and the checkbox flag are stored together, so a later call replaces both.
         */
        fun setMessage(text: CharSequence, hasCheckBox: Boolean = false) {
            this.message = text
            this.hasCheckBox = hasCheckBox
        }
        fun setMessageTextRes(res: Int, hasCheckBox: Boolean = false) {
            setMessage(context.getText(res), hasCheckBox)
        }
        fun setEnableButton(enabled: Boolean, onClick: Function2<in LauncherDialogFragment, in View?, Unit>?) {
            // enabled is whether the option is on now: on gives "keep enabled", off gives "enable".
            setButtonsRes(if(enabled) R.string.button_keep_enabled else R.string.button_enable,0,0,onClick)
        }
        fun setNegativeButtonRes(res: Int, onClick: Function2<in LauncherDialogFragment, in View?, Unit>? = null) {
            setNegativeButton(context.getText(res), onClick)
        }
        /**
         * This mirrors setEnableButton for the negative slot: true gives the disable label and
         * false gives keep disabled.
         */
        fun setDisableButton(enabled: Boolean, onClick: Function2<in LauncherDialogFragment, in View?, Unit>? = null) {
            setNegativeButtonRes(if(enabled) R.string.button_disable else R.string.button_keep_disabled, onClick)
        }
        /**
         * The label and callback are replaced together. setNegativeButtonRes, setDisableButton and
         * setCancelButton all end here, so whichever of them runs last decides the negative
         * button.
         */
        fun setNegativeButton(text: CharSequence, onClick: Function2<in LauncherDialogFragment, in View?, Unit>?) {
            this.negativeLabel = text
            this.negativeAction = onClick
        }
        fun setCancelButton(onClick: Function2<in LauncherDialogFragment, in View?, Unit>? = null) {
            setNegativeButtonRes(R.string.button_cancel,onClick)
        }
        /**
         * The raw id is stored as it is instead of being resolved to text now, unlike the other
         * Res setters.
         */
        fun setExtraButtonRes(res: Int, onClick: Function2<in LauncherDialogFragment, in View?, Unit>?) {
            this.extraButtonRes = res
            this.extraButtonAction = onClick
        }
        fun setCheckChangeAction(onCheckedChange: Function2<in LauncherDialogFragment, in Boolean, Unit>?) {
            this.checkChangeAction = onCheckedChange
        }
        /**
         * Every argument overwrites its field, even with its null default, so setButtons(positive)
         * alone clears the neutral text, check label and positive action from any earlier call.
         */
        fun setButtons(
            positive: CharSequence? = null,
            neutral: CharSequence? = null,
            checkText: CharSequence? = null,
            onClick: Function2<in LauncherDialogFragment, in View?, kotlin.Unit>? = null
        ) {
            this.positiveText = positive
            this.neutralText = neutral
            this.checkLabel = checkText
            this.positiveAction = onClick
        }
        /**
         * For an unknown id, Context.getText and getDrawable throw Resources.NotFoundException,
         * which ends construction of the dialog.
         */
        fun setTitleRes(res: Int) = setTitle(context.getText(res))
        fun setTitle(text: CharSequence) { this.title = text }
        fun setIconRes(res: Int) = setIcon(context.getDrawable(res))
        fun setCancelOnTouchOutside(enabled: Boolean = true) { cancelOnTouchOutside = enabled }
        fun setIcon(drawable: Drawable?) { this.icon = drawable }
    }
}

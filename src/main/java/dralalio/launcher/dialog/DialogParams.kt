package dralalio.launcher.dialog

import android.content.res.Resources
import android.util.TypedValue
import android.view.ViewGroup

/**
 * What a dialog shows, independent of any screen. When shown, the dialog manager binds it to the
 * host's dialog root ([parentView]) and asks it for its view holder.
 */
abstract class DialogParams {
    /** The dialog root the dialog is shown in; set by the dialog manager before [createHolder]. */
    lateinit var parentView: ViewGroup

    abstract fun createHolder(context: DialogContext): DialogHolder<*>

    /** Whether back dismisses the dialog. */
    open fun isCancelable(): Boolean = true

    /** Whether a tap outside the dialog dismisses it. */
    open fun isDismissible(): Boolean = true

    fun theme(): Theme = Theme(parentView.context.theme)

    /** The theme of the hosting screen. */
    class Theme(val theme: Resources.Theme) {
        fun getBooleanAttr(attr: Int): Boolean {
            val value = TypedValue()
            return theme.resolveAttribute(attr, value, true) && value.data != 0
        }
    }
}

/** Base of the dialogs built from a builder (ActionDialog, ChoiceDialog). */
abstract class BaseDialog : DialogParams()

/** A dialog spec creating its dialog view through [createDialog]. */
abstract class DialogSpec : DialogParams() {
    abstract fun createDialog(dialogContext: DialogContext): DialogFactory<out DialogSpec>
    override fun createHolder(context: DialogContext): DialogHolder<*> = createDialog(context)
}

/** A full dialog page whose view is created by [createItem]. */
abstract class DialogPage : DialogParams() {
    protected abstract fun createItem(context: DialogContext): DialogHolder<*>
    override fun createHolder(context: DialogContext): DialogHolder<*> = createItem(context)
}

/** A one-off dialog whose view comes from [factory], given this request and the host. */
class DialogRequest(private val factory: (DialogRequest, DialogContext) -> DialogHolder<*>) : DialogParams() {
    override fun createHolder(context: DialogContext): DialogHolder<*> = factory(this, context)
}

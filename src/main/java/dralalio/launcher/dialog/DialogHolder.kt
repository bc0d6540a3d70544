package dralalio.launcher.dialog

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/** The view side of a dialog under the name its specs use. */
typealias DialogFactory<P> = DialogHolder<P>

/**
 * The view of a shown dialog: inflates [getLayoutResId] (by default the dialog frame with
 * [createBodyView] inside) into the host's dialog root. Its coroutines end with the dialog.
 */
abstract class DialogHolder<P>(val host: DialogContext, val params: P) : CoroutineScope {
    /** The hosting screen's (themed) context. */
    val context: Context = host.dialogRoot.context
    val appContainer: AppContainer get() = host.context
    val resources: Resources get() = context.resources
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    internal var manager: DialogManager? = null
    private var container: ViewGroup? = null
    private val dismissListeners = mutableListOf<LauncherDialogFragment.OnDismissedListener>()
    var isDismissed = false
        private set

    open fun getLayoutResId(): Int = R.layout.dialog_frame

    /** The content placed into the frame's body; none by default. */
    open fun createBodyView(): View? = null

    /** The inflated layout; created once. */
    fun createContainer(): ViewGroup {
        container?.let { return it }
        val view = LayoutInflater.from(context).inflate(getLayoutResId(), host.dialogRoot, false) as ViewGroup
        container = view
        createBodyView()?.let { body -> view.findViewById<ViewGroup>(R.id.dialog_body)?.addView(body) }
        return view
    }

    /** The view added to the dialog root. */
    val rootView: View get() = createContainer()

    /** Back or outside tap may dismiss unless the spec says otherwise. */
    open fun isCancelable(): Boolean = (params as? DialogParams)?.isCancelable() ?: true
    open fun isDismissible(): Boolean = (params as? DialogParams)?.isDismissible() ?: true

    /** Called by the manager once the view is attached. */
    open fun onStart() {}

    /** Removes the view, ends the coroutines and tells the dismiss listeners. */
    open fun onDestroy() {
        (rootView.parent as? ViewGroup)?.removeView(rootView)
        cancel()
        val listeners = dismissListeners.toList()
        dismissListeners.clear()
        listeners.forEach { it.onDismissed() }
    }

    fun dismiss() {
        if (isDismissed) return
        isDismissed = true
        manager?.onDismissed(this)
        onDestroy()
    }

    /** Dismisses the dialog and runs [listener] once it is gone. */
    fun dismissThen(listener: LauncherDialogFragment.OnDismissedListener) {
        dismissListeners += listener
        dismiss()
    }
}

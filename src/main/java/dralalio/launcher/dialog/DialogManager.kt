package dralalio.launcher.dialog

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import app.launcher.model.PromptType
import dralalio.launcher.core.ItemModel
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeActivity
import model.PromptDialog
import model.PromptProvider

/**
 * Shows dialogs in the dialog root of the attached screen. Dialogs asked for while no screen is
 * attached wait until one is; registered prompts are shown on the home screen when no dialog is.
 */
class DialogManager(private val container: ItemModel) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var host: DialogContext? = null
    private val pending = ArrayDeque<DialogParams>()
    private val pendingActions = ArrayDeque<(Activity) -> Unit>()
    private val shown = mutableListOf<DialogHolder<*>>()
    private val prompts = LinkedHashMap<PromptType, PromptProvider>()

    /** The topmost shown dialog. */
    val currentDialog: DialogHolder<*>? get() = shown.lastOrNull()

    /** Attaches [host] as the screen for dialogs and shows what waited for one. */
    fun show(host: DialogContext) = onMain {
        this.host = host
        while (pendingActions.isNotEmpty()) pendingActions.removeFirst()(host.activity)
        while (pending.isNotEmpty()) attach(host, pending.removeFirst())
        showPrompt()
    }

    /** Detaches [host]; its dialogs go with it. */
    fun detach(host: DialogContext) = onMain {
        if (this.host !== host) return@onMain
        this.host = null
        shown.filter { it.host === host }.forEach { it.dismiss() }
    }

    fun show(dialog: DialogParams) = onMain {
        val host = host
        if (host == null) pending.addLast(dialog) else attach(host, dialog)
    }

    fun showDialog(dialog: DialogParams) = show(dialog)

    fun showPage(page: DialogPage) = show(page)

    /**
     * Builds an [ActionDialog] with a [SimpleDialog.Builder], given both as receiver and argument;
     * a CharSequence returned by [block] becomes the message when none was set.
     */
    fun show(block: SimpleDialog.Builder.(SimpleDialog.Builder) -> Any?) {
        val builder = SimpleDialog.Builder(container.context)
        val result = builder.block(builder)
        if (builder.message == null && result is CharSequence) builder.message = result
        show(builder.build())
    }

    fun showAlert(block: SimpleDialog.Builder.(SimpleDialog.Builder) -> Any?) = show(block)

    fun showDialog(block: SimpleDialog.Builder.(SimpleDialog.Builder) -> Any?) = show(block)

    /** Runs [action] with the attached screen's activity, now or once one attaches. */
    fun withActivity(action: (Activity) -> Unit) = onMain {
        val host = host
        if (host == null) pendingActions.addLast(action) else action(host.activity)
    }

    /** Registers [provider] for the prompt [type]; it is shown once while enabled. */
    fun register(type: PromptType, provider: PromptProvider) = onMain {
        prompts[type] = provider
        showPrompt()
    }

    /** Back press: dismisses the top dialog if it is cancelable; true when a dialog took it. */
    fun onBackPressed(): Boolean {
        val dialog = currentDialog ?: return false
        if (dialog.isCancelable()) dialog.dismiss()
        return true
    }

    fun dismissAll() = shown.toList().forEach { it.dismiss() }

    internal fun onDismissed(holder: DialogHolder<*>) {
        shown.remove(holder)
        if (shown.isEmpty()) showPrompt()
    }

    private fun attach(host: DialogContext, dialog: DialogParams) {
        dialog.parentView = host.dialogRoot
        val holder = dialog.createHolder(host)
        holder.manager = this
        val view = holder.rootView
        if (view.parent == null) host.dialogRoot.addView(view)
        host.dialogRoot.visibility = View.VISIBLE
        shown += holder
        holder.onStart()
    }

    private fun showPrompt() {
        val host = host ?: return
        val activity = host.activity
        if (host.dialogType != DialogType.HOME || shown.isNotEmpty() || activity !is HomeActivity) return
        val entry = prompts.entries.firstOrNull { it.value.isEnabled(it.key) } ?: return
        prompts.remove(entry.key)
        attach(host, PromptRequest(entry.key, entry.value, activity))
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /** A registered prompt shown as a dialog; the prompt's host dismisses it. */
    private inner class PromptRequest(
        private val type: PromptType,
        private val provider: PromptProvider,
        private val homeActivity: HomeActivity
    ) : DialogParams(), PromptDialog.Host {
        private var holder: DialogHolder<*>? = null
        override val activity: HomeActivity get() = homeActivity

        override fun createHolder(context: DialogContext): DialogHolder<*> {
            val prompt = provider.createDialog(type, this)
            return object : DialogHolder<PromptRequest>(context, this) {
                override fun createBodyView(): View = prompt.createView(parentView)
            }.also { holder = it }
        }

        override fun dismissPrompt(dialog: PromptDialog) {
            holder?.dismiss()
        }
    }
}

/** Runs [action] with the activity currently showing the app's dialogs (now or once one shows). */
fun Context.withActivity(action: (Activity) -> Unit) {
    LauncherApplication.obtainDependencies(applicationContext).dialogManager.withActivity(action)
}

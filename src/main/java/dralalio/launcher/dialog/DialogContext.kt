package dralalio.launcher.dialog

import android.app.Activity
import android.content.ContextWrapper
import android.view.ViewGroup
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.LauncherApplication

/** Kind of screen hosting dialogs; prompts are shown only on [HOME]. */
enum class DialogType { HOME, SETTINGS }

/**
 * A screen that can host dialogs: they are added as children of [dialogRoot].
 */
interface DialogContext {
    val dialogRoot: ViewGroup
    val dialogType: DialogType

    /** The app container of the hosting screen. */
    val context: AppContainer
        get() = LauncherApplication.obtainDependencies(dialogRoot.context.applicationContext)

    /** The activity the dialog root belongs to. */
    val activity: Activity
        get() {
            var ctx = dialogRoot.context
            while (ctx !is Activity) ctx = (ctx as ContextWrapper).baseContext
            return ctx
        }
}

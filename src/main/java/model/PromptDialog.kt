package model

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.launcher.model.BlacklistCategoryPage
import app.launcher.model.PromptType
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity

/** Supplies the prompts of some [PromptType]s to the dialog manager. */
interface PromptProvider {
    fun isEnabled(type: PromptType): Boolean
    fun createDialog(type: PromptType, host: PromptDialog.Host): PromptDialog
}

/** A prompt card: icon, title and one button whose action is [onPositive]. */
class PromptDialog(
    val host: Host,
    val title: Int,
    val positiveButton: Int,
    val drawableRes: Int,
    private val onPositive: (PromptDialog, View) -> Unit
) {
    /** Where prompts are shown; told when a prompt is done. */
    interface Host {
        val activity: HomeActivity
        fun dismissPrompt(dialog: PromptDialog)
    }

    fun createView(parent: ViewGroup): View =
        inflatePromptCard(parent, title, positiveButton, drawableRes) { performPositive(it) }

    /** Runs the positive action, then lets the host remove the prompt. */
    fun performPositive(view: View) {
        onPositive(this, view)
        host.dismissPrompt(this)
    }
}

/** Inflates the prompt card layout with its texts, icon and button action. */
fun inflatePromptCard(parent: ViewGroup, title: Int, button: Int, icon: Int, onClick: (View) -> Unit): View {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.onboard_prompt, parent, false)
    view.requireViewById<ImageView>(R.id.onboard_prompt_icon).setImageResource(icon)
    view.requireViewById<TextView>(R.id.onboard_prompt_title).setText(title)
    view.requireViewById<TextView>(R.id.onboard_prompt_button).apply {
        setText(button)
        setOnClickListener(onClick)
    }
    return view
}

/** The hide-apps onboarding's action: switches the app list setting on and runs the hide-apps flow. */
class AppListOptimizer(private val activity: HomeActivity) {
    fun optimize() {
        activity.app().appState.settings.isOptimizeAppList = true
        BlacklistCategoryPage.onHideAppsClicked(activity.app())
    }
}

/** Sends the user to the system screen granting notification access. */
class NotificationAccess(private val activity: Activity) {
    fun requestAccess() {
        activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    }
}

val HomeActivity.appList: AppListOptimizer get() = AppListOptimizer(this)

val HomeActivity.notificationAccess: NotificationAccess get() = NotificationAccess(this)

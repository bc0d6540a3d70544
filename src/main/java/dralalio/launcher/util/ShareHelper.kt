/*
 * Builds a plain-text ACTION_SEND intent and wraps it in a chooser. When no app can take it, the
 * user gets feedback instead of an exception.
 */
package dralalio.launcher.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import app.launcher.model.UserFeedback
import dralalio.launcher.R

/** Shares the app through the system share sheet. */
object ShareHelper {

    /** Shares a text with the app's store link. */
    fun shareApp(context: Context) {
        // The format string receives the app name and the package name as its arguments.
        val text = context.getString(R.string.share_app_text, context.getString(R.string.app_name), context.packageName)
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        val chooser = Intent.createChooser(send, context.getText(R.string.pref_share))
        // Starting an activity from a non-activity context requires a new task.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(chooser)
        } catch (e: ActivityNotFoundException) {
            UserFeedback.showNoActivityFound(context)
        }
    }
}

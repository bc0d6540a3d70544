package app.launcher.model

import android.content.Context
import android.widget.Toast
import dralalio.launcher.R

/** Short messages to the user about actions that could not be done, and error reports. */
object UserFeedback {
    fun showWallpaperNotAllowed(context: Context) = toast(context, R.string.feedback_wallpaper_not_allowed)

    fun showNoActivityFound(context: Context) = toast(context, R.string.feedback_no_activity_found)

    fun reportException(e: Throwable) = reportError(e)

    private fun toast(context: Context, res: Int) = Toast.makeText(context, res, Toast.LENGTH_SHORT).show()
}

package dralalio.launcher.ui

import android.app.Activity
import android.graphics.Color
import android.view.View
import app.launcher.model.ThemingManager

/** Window setup shared by the app's activities. */
object ThemeHelper {
    /**
     * Lets the activity draw behind transparent system bars, with dark bar icons on a light
     * background. Call before the activity's content is set.
     */
    @Suppress("DEPRECATION")
    fun apply(activity: Activity) {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (!ThemingManager.isDarkBackground(activity)) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
    }
}

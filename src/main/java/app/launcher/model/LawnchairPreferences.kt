package app.launcher.model

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/** What the launcher currently shows, as sent to Kustom. */
enum class ScreenMode {
    HOME,
    ALL,
    PANEL,
}

/**
 * The launcher's settings: the app's default SharedPreferences plus typed values such as
 * [screenMode].
 */
open class LawnchairPreferences(context: Context) :
    SharedPreferences by PreferenceManager.getDefaultSharedPreferences(context) {

    /** Null until a mode was set. */
    var screenMode: ScreenMode?
        get() = getString(KEY_SCREEN_MODE, null)?.let { name -> ScreenMode.values().firstOrNull { it.name == name } }
        set(value) = edit().putString(KEY_SCREEN_MODE, value?.name).apply()

    companion object {
        const val KEY_SCREEN_MODE = "dralalio.launcher.key.SCREEN_MODE"
    }
}

/*
 * Holds three ARGB colour ints and round-trips them through SharedPreferences under three fixed
 * keys: writeTo puts them into an editor the caller supplies, and fromPreferences reads them back.
 */
package app.launcher.model

import android.content.Context
import android.content.SharedPreferences

/** The wallpaper's main colours, as stored in preferences. */
data class WallpaperPalette(val primary: Int, val secondary: Int, val tertiary: Int) {

    /**
     * Only puts the values; they are stored once the caller applies or commits the editor.
     */
    fun writeTo(editor: SharedPreferences.Editor) {
        editor.putInt(KEY_PRIMARY, primary)
        editor.putInt(KEY_SECONDARY, secondary)
        editor.putInt(KEY_TERTIARY, tertiary)
    }

    companion object {
        private const val KEY_PRIMARY = "dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR"
        private const val KEY_SECONDARY = "dralalio.launcher.key.WALLPAPER_SECONDARY_COLOR"
        private const val KEY_TERTIARY = "dralalio.launcher.key.WALLPAPER_TERTIARY_COLOR"

        /** The stored palette, or null before the first extraction. */
        @Suppress("UNUSED_PARAMETER")
        fun fromPreferences(context: Context, preferences: SharedPreferences): WallpaperPalette? {
            // Only the primary key is checked, so a missing secondary or tertiary key reads as 0.
            if (!preferences.contains(KEY_PRIMARY)) return null
            return WallpaperPalette(
                preferences.getInt(KEY_PRIMARY, 0),
                preferences.getInt(KEY_SECONDARY, 0),
                preferences.getInt(KEY_TERTIARY, 0)
            )
        }
    }
}

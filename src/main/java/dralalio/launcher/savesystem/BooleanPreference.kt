/*
 * Reads the similar-letters flag once at construction, true when unset.
 */
package dralalio.launcher.savesystem

import android.content.SharedPreferences

class BooleanPreference(preferences: SharedPreferences) {
    val enabled = preferences.getBoolean(SimilarLettersSetting.key, true)
}

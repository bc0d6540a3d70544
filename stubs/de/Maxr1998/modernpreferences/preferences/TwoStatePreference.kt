// Stand-in for de.Maxr1998.modernpreferences.preferences.TwoStatePreference of the
// modern-preferences library (not served by a registry): an on/off preference whose change
// listener may refuse a change; the state is kept in the SharedPreferences given to attach.
package de.Maxr1998.modernpreferences.preferences

import android.content.SharedPreferences

open class TwoStatePreference(val key: String) {

    /** Asked before a change; returning false keeps the old state. */
    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(preference: TwoStatePreference, holder: Any?, checked: Boolean): Boolean
    }

    var checkedChangeListener: OnCheckedChangeListener? = null
    var defaultValue = false
    private var preferences: SharedPreferences? = null
    private var state = false

    val checked: Boolean get() = preferences?.getBoolean(key, defaultValue) ?: state

    /** Keeps the state in [preferences] from now on. */
    fun attach(preferences: SharedPreferences) {
        this.preferences = preferences
    }

    /** Flips the state unless the listener refuses; returns whether it changed. */
    fun performClick(holder: Any? = null): Boolean = setChecked(!checked, holder)

    fun setChecked(checked: Boolean, holder: Any? = null): Boolean {
        if (checked == this.checked) return false
        if (checkedChangeListener?.onCheckedChanged(this, holder, checked) == false) return false
        state = checked
        preferences?.edit()?.putBoolean(key, checked)?.apply()
        return true
    }
}

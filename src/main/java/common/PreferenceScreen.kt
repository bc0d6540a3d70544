package common

import de.Maxr1998.modernpreferences.preferences.TwoStatePreference

/** A clickable settings entry with title, summary and icon. */
open class PreferenceScreen(key: String) : PreferenceItem(key) {

    /** Told of a click; true asks for the entry to be shown anew. */
    fun interface ScreenClickListener {
        fun onClick(pref: PreferenceScreen, view: PreferenceList.PreferenceViewHolder): Boolean
    }

    @set:JvmName("putOnClickListener")
    var onClickListener: ScreenClickListener? = null

    fun setOnClickListener(listener: ScreenClickListener?) { onClickListener = listener }

    fun performClick(view: PreferenceList.PreferenceViewHolder) {
        if (onClickListener?.onClick(this, view) == true) update()
    }
}

/** A settings entry with a switch, backed by [state]. */
class PreferenceSwitch(val state: TwoStatePreference) : PreferenceScreen(state.key) {
    init {
        setOnClickListener { _, holder ->
            state.performClick(holder)
            true
        }
    }
}

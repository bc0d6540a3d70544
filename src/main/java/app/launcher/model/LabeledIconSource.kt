package app.launcher.model

import android.graphics.drawable.Drawable

/** Something with a label and an icon loaded on demand. */
interface LabeledIconSource {
    fun loadIcon(): Drawable?
    fun hasIcon(): Boolean
    fun isAvailable(): Boolean
    fun getIcon(): Drawable?
    fun getLabelText(): CharSequence
}

package dralalio.launcher

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dralalio.launcher.settings.SettingsActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Settings rows and dialog entries reached by their text, as a user taps them (the newest dialog first). */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

fun startSettings(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idleMain() }

fun View.findText(text: CharSequence): View? {
    if (this is TextView && isShown && this.text.toString() == text.toString()) return this
    if (this is ViewGroup) for (i in childCount - 1 downTo 0) getChildAt(i).findText(text)?.let { return it }
    return null
}

/** The view a tap on this one reaches: itself or its nearest parent with a click listener. */
fun View.clickTarget(): View {
    var view = this
    while (!view.hasOnClickListeners()) view = view.parent as View
    return view
}

fun SettingsActivity.row(text: CharSequence): View = checkNotNull(dialogRoot.findText(text)) { "no $text" }.clickTarget()

fun SettingsActivity.click(text: CharSequence) = row(text).performClick().also { idleMain() }

fun SettingsActivity.click(res: Int) = click(getText(res))

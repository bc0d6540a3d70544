package dralalio.launcher.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import app.launcher.model.ThemingManager
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.dialog.LauncherDialogFragment
import dralalio.launcher.util.DeviceFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Settings (job 7), theming (job 8) and dialogs (job 20) through SettingsActivity. */
@RunWith(RobolectricTestRunner::class)
class SettingsDialogsTest {
    private val app get() = LauncherApplication.obtainDependencies(RuntimeEnvironment.getApplication())
    private val prefs get() = app.preferences

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    private fun View.find(text: CharSequence): TextView? {
        if (this is TextView && visibility == View.VISIBLE && this.text.toString() == text.toString()) return this
        if (this is ViewGroup) for (i in childCount - 1 downTo 0) getChildAt(i).find(text)?.let { return it }
        return null
    }

    private fun SettingsActivity.has(res: Int) = dialogRoot.find(getText(res)) != null

    private fun SettingsActivity.click(res: Int) {
        var view: View = checkNotNull(dialogRoot.find(getText(res))) { "no ${getText(res)}" }
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    @Test
    fun communityLinkOpensBrowserAndBackReturns() {
        val activity = start()
        activity.click(R.string.pref_category_community)
        assertTrue(activity.has(R.string.pref_twitter))
        activity.click(R.string.pref_twitter)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(activity.getString(R.string.twitter_link), started.dataString)
        assertTrue(activity.handleBackPress())
        assertTrue(activity.has(R.string.pref_background_color_mode))
    }

    @Test
    fun backgroundDialogSavesModeAndNightMode() {
        val activity = start()
        activity.click(R.string.pref_background_color_mode)
        assertTrue(app.dialogManager.currentDialog is LauncherDialogFragment)
        activity.click(R.string.background_color_dark)
        assertEquals(2, prefs.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertNull(app.dialogManager.currentDialog)
    }

    @Test
    fun proGateRefusesWhileUnpaid() {
        val activity = start()
        activity.click(R.string.settings_weather_enabled)
        assertFalse(prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false))
        assertTrue(activity.has(R.string.settings_pro_weather))
        assertTrue((app.dialogManager.currentDialog as LauncherDialogFragment).dialog is ActionDialog)
    }

    @Test
    fun actionDialogFromBuilderRunsButtonAndDismisses() {
        val activity = start()
        var clicked = false
        app.dialogManager.show {
            setTitle(R.string.settings_title)
            setMessage("Message")
            setPositiveButton(R.string.button_okay) { _, _ -> clicked = true }
            setNegativeButton()
        }
        idle()
        assertTrue(activity.has(R.string.settings_title))
        activity.click(R.string.button_okay)
        assertTrue(clicked)
        assertNull(app.dialogManager.currentDialog)
    }

    @Test
    fun nightModeTable() {
        start()
        fun modeFor(background: Int, darkWallpaper: Boolean): Int {
            prefs.edit {
                putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", background)
                putBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", darkWallpaper)
            }
            ThemingManager(app)
            return AppCompatDelegate.getDefaultNightMode()
        }
        val followOrNo = if (DeviceFlags.isFollowSystemSupported) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_NO
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, modeFor(1, true))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, modeFor(2, false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, modeFor(3, true))
        assertEquals(followOrNo, modeFor(3, false))
        assertEquals(if (DeviceFlags.isSystemDarkSupported) followOrNo else AppCompatDelegate.MODE_NIGHT_YES, modeFor(0, true))
    }

    @Test
    fun darkTextModesAndFlipRule() {
        val activity = start()
        prefs.edit {
            putBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", true)
            putInt("dralalio.launcher.key.DARK_TEXT_MODE", 0)
        }
        val themes = ThemingManager(app)
        assertTrue(themes.isDarkText)
        var notified = 0
        app.appState.themeState.addListener(Runnable { notified++ })
        themes.showDarkTextDialog()
        idle()
        activity.click(R.string.text_color_dark)
        assertTrue(themes.isDarkText)
        assertEquals(0, notified)
        themes.showDarkTextDialog()
        idle()
        activity.click(R.string.text_color_light)
        assertFalse(themes.isDarkText)
        assertEquals(1, notified)
        assertEquals(1, prefs.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0))
        assertNotNull(themes.darkTextSummary)
    }
}

/*
 * Drives SettingsActivity and HomeActivity under Robolectric to check that settings rows and their
 * dialogs change preferences, night mode, wallpaper colours, pro-gated features and other screens.
 * Each test starts from a fresh AppContainer. Work posted to the main looper is run through idle
 * after every click, so dialog opening, dismissal and activity rebuilds have happened before
 * anything is asserted. The private helpers find visible text under the dialog root, click the
 * view that shows a string resource, and read the container's preferences directly. Night mode and
 * purchases are process-wide, so setUp and tearDown put both back for the next test.
 */
package dralalio.launcher.settings

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import app.launcher.model.AtAGlanceHsi
import app.launcher.model.ThemingManager
import app.launcher.model.WallpaperPalette
import com.android.billingclient.api.BillingStore
import com.android.billingclient.api.Purchase
import dralalio.launcher.R
import dralalio.launcher.clickTarget
import dralalio.launcher.core.AppContainer
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.dialog.ChoiceDialog
import dralalio.launcher.dialog.LauncherDialogFragment
import dralalio.launcher.freshContainer
import dralalio.launcher.notification.NotificationItem
import dralalio.launcher.notification.ReplyChip
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.DeviceFlags
import dralalio.launcher.util.RankingInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Settings, theming and dialogs through SettingsActivity and HomeActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class SettingsDialogsTest {
    /**
     * Rebuilt in setUp for each test, and prefs reads through it, so prefs always follows the
     * current container.
     */
    private lateinit var app: AppContainer
    private val prefs get() = app.preferences
    /**
     * Shadow of the application, used to read the intents and broadcasts the screens started.
     */
    private val shadowApp get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        // The default night mode is static in AppCompatDelegate, and
        // backgroundDialogSavesModeBlackToggleAndSummary and nightModeTable change it, so it is
        // reset before each test as well as after.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        app = freshContainer()
    }

    @After
    fun tearDown() {
        // BillingStore keeps purchases outside the container, so this clears the pro purchase that
        // proGateRefusesWhileUnpaidAndRunsWhenPaid makes.
        BillingStore.setPurchases(emptyList())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
    }

    /**
     * Runs everything queued on the main looper, so posted dialog changes, recreations and click
     * effects finish before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup drives the activity through create, start, resume and visible, and the idle afterwards
     * lets posted work finish.
     */
    private fun start(): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    /**
     * Depth-first search for a visible TextView whose text equals the given text as a string.
     * Children are walked from last to first, so among overlapping matches the one added last,
     * such as a dialog above the list, is returned. Only the view's own visibility is checked, not
     * its ancestors'. It returns null when nothing matches.
     */
    private fun View.find(text: CharSequence): TextView? {
        if (this is TextView && visibility == View.VISIBLE && this.text.toString() == text.toString()) return this
        if (this is ViewGroup) for (i in childCount - 1 downTo 0) getChildAt(i).find(text)?.let { return it }
        return null
    }

    private fun SettingsActivity.shows(text: CharSequence) = dialogRoot.find(text) != null
    private fun SettingsActivity.has(res: Int) = shows(getText(res))

    /**
     * Fails with a "no ..." message naming the string when no visible view shows it. Otherwise it
     * clicks that view's clickTarget and idles so the click's effects land.
     */
    private fun SettingsActivity.click(res: Int) {
        checkNotNull(dialogRoot.find(getText(res))) { "no ${getText(res)}" }.clickTarget().performClick()
        idle()
    }

    /**
     * Community links stay hidden until their category is opened. The Twitter row opens its link
     * as ACTION_VIEW and marks its preference as used, and share goes through a chooser. Back
     * returns to the top-level list, after which handleBackPress reports nothing more to handle.
     */
    @Suppress("DEPRECATION")
    @Test
    fun communityLinksShareAndBack() {
        val activity = start()
        assertFalse(activity.has(R.string.pref_twitter))
        activity.click(R.string.pref_category_community)
        activity.click(R.string.pref_twitter)
        val started = shadowApp.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(activity.getString(R.string.twitter_link), started.dataString)
        assertTrue(prefs.isUsed("pref_twitter"))
        assertFalse(activity.has(R.string.pref_discord))
        activity.click(R.string.pref_share)
        assertEquals(Intent.ACTION_CHOOSER, shadowApp.nextStartedActivity.action)
        activity.onBackPressed()
        idle()
        assertTrue(activity.has(R.string.pref_background_color_mode))
        assertFalse(activity.has(R.string.pref_twitter))
        assertFalse(activity.handleBackPress())
    }

    /**
     * Picking dark in the background choice dialog stores mode 2, sets the default night mode to
     * yes and closes the dialog. Afterwards every screen, old or new, is in night mode. Turning on
     * the black option switches the settings theme and extends the row's summary.
     */
    @Test
    fun backgroundDialogSavesModeBlackToggleAndSummary() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().also { idle() }
        settings.get().click(R.string.pref_background_color_mode)
        assertTrue((app.dialogManager.currentDialog as LauncherDialogFragment).dialog is ChoiceDialog<*>)
        settings.get().click(R.string.background_color_dark)
        assertEquals(2, prefs.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertNull(app.dialogManager.currentDialog)
        // Settings is rebuilt dark, home and settings open dark, and none asks for dark status bar icons.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().also { idle() }
        for (screen in listOf(settings.get(), home, again.get())) {
            assertTrue(ThemingManager.isNightMode(screen))
            @Suppress("DEPRECATION")
            assertEquals(0, screen.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
        assertEquals(0xFF121212.toInt(), (again.get().window.decorView.background as ColorDrawable).color)
        again.get().click(R.string.pref_background_color_mode)
        // The black toggle is reached by opening the same background dialog again.
        again.get().click(R.string.pref_use_black_as_dark_theme)
        assertTrue(prefs.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false))
        assertEquals(R.style.SettingsTheme_Black, app.themes.settingsThemeRes)
        // The summary is the chosen mode and the black option joined through the concatenation_dot
        // format.
        val activity = again.get()
        assertTrue(activity.shows(activity.getString(R.string.concatenation_dot, activity.getText(R.string.background_color_dark),
            activity.getText(R.string.pref_use_black_as_dark_theme))))
    }

    /**
     * The wallpaper row starts ACTION_SET_WALLPAPER in a new task. With checkActivities on, an
     * intent nothing resolves gives the no-activity toast. Once the wallpaper manager disallows
     * setting wallpapers, the not-allowed toast appears instead. The last assertion checks that
     * neither failing click started anything.
     */
    @Test
    fun wallpaperPickerIntentAndFallbacks() {
        val activity = start()
        activity.click(R.string.pref_wallpapers)
        val started = shadowApp.nextStartedActivity
        assertEquals(Intent.ACTION_SET_WALLPAPER, started.action)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        shadowApp.checkActivities(true)
        activity.click(R.string.pref_wallpapers)
        assertEquals(activity.getString(R.string.feedback_no_activity_found), ShadowToast.getTextOfLatestToast())
        shadowOf(app.themes.wallpaperManager).setIsSetWallpaperAllowed(false)
        activity.click(R.string.pref_wallpapers)
        assertEquals(activity.getString(R.string.feedback_wallpaper_not_allowed), ShadowToast.getTextOfLatestToast())
        assertNull(shadowApp.nextStartedActivity)
    }

    /**
     * Native graphics are needed so the bitmap holds real pixels for colour extraction.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun wallpaperColoursExtractedStoredAndPublished() {
        val settings = start()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val themes = app.themes
        var notified = 0
        app.appState.themeState.addListener(Runnable { notified++ })
        val grey = Color.rgb(200, 200, 200)
        // The left half is white and the right half grey at 200 per channel. The expected first
        // palette colour, 227 per channel, is the mean of 255 and 200 rounded down.
        val image = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (x in 8 until 16) for (y in 0 until 16) setPixel(x, y, grey)
        }
        // The id WallpaperManager gives the new wallpaper is the one the theming code is expected
        // to store.
        val id = WallpaperManager.getInstance(app.context).run { setBitmap(image); getWallpaperId(WallpaperManager.FLAG_SYSTEM) }
        themes.refreshTheme()
        // The palette is not ready right after refreshTheme, so this polls up to 100 times, 20 ms
        // apart, running main-looper work each time. The poll never fails by itself; the
        // assertions after it do.
        repeat(100) { if (themes.wallpaperColorsLiveData.value == null) { Thread.sleep(20); idle() } }
        val palette = WallpaperPalette(Color.rgb(227, 227, 227), Color.WHITE, grey)
        assertEquals(palette, themes.wallpaperColorsLiveData.value)
        // The palette is also persisted and read back from preferences, alongside the wallpaper id
        // and the dark-text flag.
        assertEquals(palette, WallpaperPalette.fromPreferences(app.context, prefs))
        assertEquals(id, prefs.getInt("dralalio.launcher.key.WALLPAPER_ID", -1))
        assertTrue(prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", false))
        assertTrue(themes.isDarkText)
        // One refresh notifies themeState listeners exactly once.
        assertEquals(1, notified)
        // The summary follows the new text colour, and home is rebuilt in the dark-text theme.
        assertTrue(settings.shows(themes.darkTextSummary))
        idle()
        // isOnWallpaperDark resolving to 0 shows that home's rebuilt theme treats the wallpaper as
        // light, matching dark text.
        assertEquals(0, TypedValue().also { home.get().theme.resolveAttribute(R.attr.isOnWallpaperDark, it, true) }.data)
    }

    /**
     * Without a purchase, the weather toggle leaves its preference off and opens an ActionDialog
     * offering pro, and the location row is gated the same way. Once BillingStore holds a
     * purchased "pro" product, the same toggle turns weather on with no dialog.
     */
    @Test
    fun proGateRefusesWhileUnpaidAndRunsWhenPaid() {
        val activity = start()
        activity.click(R.string.settings_weather_enabled)
        assertFalse(prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false))
        assertTrue(activity.has(R.string.settings_pro_weather))
        assertTrue(activity.has(R.string.onboard_button_get_pro))
        assertTrue((app.dialogManager.currentDialog as LauncherDialogFragment).dialog is ActionDialog)
        app.dialogManager.dismissAll()
        activity.click(R.string.settings_weather_location)
        assertTrue(activity.has(R.string.settings_pro_weather))
        app.dialogManager.dismissAll()
        BillingStore.setPurchases(listOf(Purchase("{\"productId\":\"pro\",\"purchaseState\":0}", "")))
        activity.click(R.string.settings_weather_enabled)
        assertTrue(prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false))
        assertNull(app.dialogManager.currentDialog)
    }

    /**
     * The clock switch starts on, with home's glance header showing the clock, and notification
     * dots start off. Clicking the clock row's label turns off both the switch and the header's
     * clock.
     */
    @Test
    fun homeSwitchShowsItsDefaultAndChangesHome() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Exactly one AtAGlanceHsi row is expected; single throws otherwise.
        fun header() = home.homeScreen().rows().filterIsInstance<AtAGlanceHsi>().single()
        val activity = start()
        fun switch(res: Int): CompoundButton {
            var view: View = checkNotNull(activity.dialogRoot.find(activity.getText(res)))
            // Walks up from the label until an ancestor contains a settings switch, so the switch
            // found belongs to that label's row.
            while (view.findViewById<View>(R.id.settings_item_switch) == null) view = view.parent as View
            return view.findViewById(R.id.settings_item_switch)
        }
        assertTrue(switch(R.string.settings_show_clock).isChecked && header().showsClock())
        assertFalse(switch(R.string.settings_notification_dots).isChecked)
        activity.click(R.string.settings_show_clock)
        assertFalse(switch(R.string.settings_show_clock).isChecked || header().showsClock())
    }

    /**
     * A dialog built through dialogManager.show with a builder block shows its title. Given no
     * arguments, setNegativeButton still adds a button labelled button_cancel. The positive
     * listener runs, and the dialog is then dismissed.
     */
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
        assertTrue(activity.has(R.string.button_cancel))
        activity.click(R.string.button_okay)
        assertTrue(clicked)
        assertNull(app.dialogManager.currentDialog)
    }

    /**
     * A reply chip on a notification with a RemoteInput action opens the reply field inside home.
     * Sending from the keyboard hides the field and fires the action's PendingIntent, with the
     * typed text as the RemoteInput result.
     */
    @Test
    fun replyDialogOpensInHomeAndSends() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }
        // FLAG_MUTABLE is needed because RemoteInput results are filled into the intent when it is
        // sent.
        val intent = PendingIntent.getBroadcast(home, 0, Intent("reply"), PendingIntent.FLAG_MUTABLE)
        val action = Notification.Action.Builder(null, "Reply", intent)
            .addRemoteInput(RemoteInput.Builder("text").setLabel("Reply").build()).build()
        val notification = Notification.Builder(home, "chat").setSmallIcon(R.drawable.ic_share_24dp)
            .setContentTitle("Ann").setContentText("Hi?").addAction(action).build()
        val sbn = StatusBarNotification(home.packageName, home.packageName, 1, null, Process.myUid(), 0, 0,
            notification, Process.myUserHandle(), 0L)
        val item = NotificationItem(home, sbn, RankingInfo(sbn.key, "chat", 4, true, false, true, emptyList(), emptyList()))
        // ReplyChip.find must find a chip for the item, and openReplyDialog must report success.
        assertTrue(app.notifications.openReplyDialog(checkNotNull(ReplyChip.find(item))))
        val root = home.findViewById<View>(R.id.action_root_view)
        assertEquals(View.VISIBLE, root.visibility)
        val edit = root.findViewById<EditText>(R.id.reply_edit_text)
        // The field's hint comes from the RemoteInput label.
        assertEquals("Reply", edit.hint.toString())
        edit.setText("Hello")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        idle()
        assertEquals(View.GONE, root.visibility)
        // Takes the last "reply" broadcast, the one carrying the typed text.
        val sent = shadowApp.broadcastIntents.last { it.action == "reply" }
        assertEquals("Hello", RemoteInput.getResultsFromIntent(sent)?.getCharSequence("text").toString())
    }

    /**
     * Building a ThemingManager applies a default night mode from the stored background mode and
     * the wallpaper's darkness. Mode 1 gives no even on a dark wallpaper, and 2 gives yes on a
     * light one. Mode 3 gives yes on a dark wallpaper and follow-system-or-no on a light one. Mode
     * 0 on a dark wallpaper gives follow-system-or-no where system dark is supported, else yes.
     */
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
        // Follow-system is expected only where the device flag reports it supported; otherwise
        // plain no is expected.
        val followOrNo = if (DeviceFlags.isFollowSystemSupported) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_NO
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, modeFor(1, true))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, modeFor(2, false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, modeFor(3, true))
        assertEquals(followOrNo, modeFor(3, false))
        assertEquals(if (DeviceFlags.isSystemDarkSupported) followOrNo else AppCompatDelegate.MODE_NIGHT_YES, modeFor(0, true))
    }

    /**
     * Dark-text mode 0 follows the wallpaper's stored flag, 2 forces dark text, and 1 forces light
     * text even on a wallpaper that wants dark. Picking dark while text is already dark stores
     * mode 2 without notifying listeners. Picking light changes the result and notifies once.
     */
    @Test
    fun darkTextModesAndFlipRule() {
        val activity = start()
        fun darkText(mode: Int, wallpaperDark: Boolean): ThemingManager {
            prefs.edit {
                putBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", wallpaperDark)
                putInt("dralalio.launcher.key.DARK_TEXT_MODE", mode)
            }
            return ThemingManager(app)
        }
        assertFalse(darkText(0, false).isDarkText)
        assertTrue(darkText(2, false).isDarkText)
        assertFalse(darkText(1, true).isDarkText)
        // Automatic mode on a dark-text wallpaper, so text is dark and the summary is "automatic"
        // joined with "dark".
        val themes = darkText(0, true)
        assertTrue(themes.isDarkText)
        assertEquals(activity.getString(R.string.concatenation_dot, activity.getText(R.string.text_color_automatic),
            activity.getText(R.string.text_color_dark)), themes.darkTextSummary.toString())
        var notified = 0
        app.appState.themeState.addListener(Runnable { notified++ })
        themes.showDarkTextDialog()
        idle()
        activity.click(R.string.text_color_dark)
        assertTrue(themes.isDarkText)
        // The text was already dark, so moving from mode 0 to 2 does not count as a theme change.
        assertEquals(0, notified)
        assertEquals(2, prefs.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0))
        themes.showDarkTextDialog()
        idle()
        activity.click(R.string.text_color_light)
        assertFalse(themes.isDarkText)
        assertEquals(1, notified)
        assertEquals(1, prefs.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0))
        // An explicit mode's summary is only the colour's name, without the automatic part.
        assertEquals(activity.getString(R.string.text_color_light), themes.darkTextSummary.toString())
    }
}

/*
 * Robolectric tests for the launcher's onboarding flow, checked through the bit flags it saves in
 * preferences. The first test drives a fresh start from the welcome page through the first
 * prompts. The second pre-sets the boot state, turns premium on through BillingStore, and resets
 * prompt bundles from remote config values. Both read the flags with saved(), and waitFor pumps
 * the main looper until asynchronous work settles.
 */
package model

import android.view.View
import android.widget.TextView
import app.launcher.model.AlphabetOnboardingDialog
import app.launcher.model.PromptType
import app.launcher.model.WelcomePage
import com.android.billingclient.api.BillingStore
import com.android.billingclient.api.Purchase
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.freshContainer
import dralalio.launcher.ui.HomeActivity
import java.io.File
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private lateinit var app: AppContainer
    private val key = "dralalio.launcher.key.ONBOARDING_FLAGS"

    @Before fun setUp() { app = freshContainer() }

    /**
     * BillingStore is a process-wide object, so purchases set by one test would carry into the
     * next unless they are cleared here.
     */
    @After fun tearDown() = BillingStore.setPurchases(emptyList())

    private fun waitFor(done: () -> Boolean) {
        // Polls up to 300 times, idling the main looper and sleeping 10 ms between tries (about 3
        // s in all); the final assert fails the test if the condition never held.
        repeat(300) { if (done()) return; ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        assertTrue(done())
    }

    private fun saved() = app.prefs.getLong(key, 0L)

    private fun HomeActivity.promptTitle() = findViewById<TextView>(R.id.onboard_prompt_title).text.toString()

    /** Sets the remote config values the stand-in fetches (it reads the process's first app context). */
    private fun remote(json: String, bundle: Long?) {
        // Writes the JSON config, then fetches it and waits until the bundle key reads as
        // expected; pass null when the JSON leaves the key out.
        File(FirebaseApp.getInstance().applicationContext.filesDir, FirebaseRemoteConfig.CONFIG_FILE_NAME).writeText(json)
        app.remoteConfig.fetchConfig()
        waitFor { app.remoteConfig.getLong("onboarding_bundle_flags") == bundle }
    }

    @Test
    fun firstRunSavesBootStateThenPromptsFollowFlags() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // On first run the page stack is locked with the welcome page on top until the start
        // button is clicked.
        assertTrue(app.pageStack.isStackLocked && app.pageStack.peek() is WelcomePage)
        // the setup reloads the grid by recreating the home activity; the first run survives it
        val start = { app.getHomeScreen().getActivity()!!.findViewById<View>(R.id.onboard_first_run_start) }
        waitFor { start()?.visibility == View.VISIBLE }
        assertEquals(1, app.pageStack.size)
        start()!!.performClick()
        val activity = app.getHomeScreen().getActivity()!!
        ShadowLooper.idleMainLooper()
        assertEquals(410, app.prefs.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 0))
        assertEquals(1, app.prefs.getInt("dralalio.launcher.key.BOOT_STATE", 0))
        assertFalse(app.pageStack.isStackLocked)
        assertEquals(0, app.pageStack.size)
        // first sync: search prompt done, 8 follows the unset optimize setting, 32 armed, 16/64/256/512 done
        assertEquals(976L, saved())
        assertEquals(activity.getString(R.string.left_alphabet_onboarding_message), activity.promptTitle())
        activity.findViewById<View>(R.id.onboard_prompt_button).performClick()
        val alphabet = app.dialogManager.currentDialog as AlphabetOnboardingDialog
        // 1008 is 976 + 32: opening the alphabet dialog sets bit 32.
        assertEquals(1008L, saved())
        // The looper clock runs 3 s before the container click and 1 s after it; a null parent
        // then shows the dialog view was removed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        alphabet.getContainer().performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(alphabet.rootView.parent)
        assertEquals(activity.getString(R.string.hide_apps_optimize_app_list), activity.promptTitle())
        activity.findViewById<View>(R.id.onboard_prompt_button).performClick()
        assertTrue(app.appState.settings.isOptimizeAppList)
        // Syncing again after the optimize setting is turned on must leave the left alphabet
        // prompt disabled.
        app.onboarding.syncWithLauncher(app)
        assertFalse(app.onboarding.isEnabled(PromptType.LEFT_ALPHABET_ONBOARDING))
    }

    @Test
    fun premiumBitBundleResetAndEachPromptOffAfterItsButton() {
        // Boot state 1 is the value the first-run start click saves, so the activity opens past
        // the welcome page.
        app.prefs.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1).commit()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val onboarding = app.onboarding
        assertEquals(976L, saved())
        assertTrue(onboarding.shouldShow(8L) && onboarding.shouldShow(24L))
        assertFalse(onboarding.shouldShow(16L) || onboarding.shouldShow(1L) || onboarding.shouldShow(3L))
        // Owning a purchase makes the premium flags 1 and 3 showable, while flag 16, saved as
        // done, stays hidden.
        BillingStore.setPurchases(listOf(Purchase("""{"productId":"pro","purchaseTime":1,"purchaseToken":"t"}""", "s")))
        assertTrue(onboarding.shouldShow(1L) && onboarding.shouldShow(3L))
        assertFalse(onboarding.shouldShow(16L))

        val host = app.dialogManager.currentDialog!!.params as PromptDialog.Host
        // Builds the dialog for a prompt type and runs its positive action, as a button press
        // would.
        val press = { type: PromptType -> onboarding.createDialog(type, host).performPositive(activity.window.decorView) }
        remote("{}", null)
        press(PromptType.ONBOARDING_BUNDLE)
        // With no remote value the default 56 (8 | 16 | 32) is used; only 16 was set in 976, so
        // clearing it gives 960.
        assertEquals(960L, saved()) // default 56 re-arms 8, 16, 32
        remote("""{"onboarding_bundle_flags":1023}""", 1023L)
        press(PromptType.ONBOARDING_BUNDLE)
        // 824 is 512 + 256 + 32 + 16 + 8; clearing those from 960 leaves 128 + 64 = 192.
        assertEquals(192L, saved()) // only bits of 824: 64 and 128 stay done
        assertTrue(onboarding.isEnabled(PromptType.FAMILIARIZE_ONBOARDING) && onboarding.isEnabled(PromptType.SETTINGS_ONBOARDING))
        press(PromptType.FAMILIARIZE_ONBOARDING)
        assertFalse(onboarding.isEnabled(PromptType.FAMILIARIZE_ONBOARDING))
        assertTrue(onboarding.isEnabled(PromptType.SETTINGS_ONBOARDING))
        press(PromptType.SETTINGS_ONBOARDING)
        assertFalse(onboarding.isEnabled(PromptType.SETTINGS_ONBOARDING))
        // Leaves an empty config, so the bundle key reads null again once the test ends.
        remote("{}", null)
    }
}

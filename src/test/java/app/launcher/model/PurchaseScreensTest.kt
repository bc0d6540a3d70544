/*
 * Drives the purchase sheets and the unlocked-pro background against a fake BillingStore. Each
 * test builds a fresh container and a SettingsActivity host. Sheets add their view as the host
 * container's last child, and the tests find them there. The store's SKU and purchase lists
 * persist between tests, so they are reset afterwards. Animations only progress when settle
 * advances the main looper. Purchase buttons end in BILLING_UNAVAILABLE, whose debug message names
 * the product asked for.
 */
package app.launcher.model

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingStore
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.freshContainer
import dralalio.launcher.purchase.ui.ProUnlockedBackground
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.ui.HomeActivity
import java.text.DateFormat
import java.util.concurrent.TimeUnit
import java.util.Date
import kotlinx.coroutines.launch
import model.PurchaseViewModel
import model.SheetDependencies
import org.json.JSONObject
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
class PurchaseScreensTest {
    private lateinit var app: AppContainer
    private lateinit var activity: SettingsActivity

    @Before fun setUp() {
        app = freshContainer()
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    /**
     * BillingStore keeps its lists across tests, so both are cleared to keep later tests
     * independent.
     */
    @After fun tearDown() {
        BillingStore.setPurchases(emptyList())
        BillingStore.setSkuDetails(emptyList())
    }

    private fun deps() = SheetDependencies(activity, PurchaseViewModel(app.purchases, app.prefs))

    /**
     * Depends on each new sheet or background appending its view last to the activity's container.
     */
    private fun lastView() = activity.container.let { it.getChildAt(it.childCount - 1) as ViewGroup }

    /**
     * Five 200 ms looper steps per second: settle(4) runs 20 steps, 4 seconds of main-looper time.
     */
    private fun settle(seconds: Long) = repeat(seconds.toInt() * 5) { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS) }

    /**
     * An empty period marks a one-time "inapp" product, and any other is "subs". Price 10 becomes
     * "$10" and 10,000,000 micros.
     */
    private fun sku(id: String, price: Int, period: String, trial: String = "") = SkuDetails(JSONObject()
        .put("productId", id).put("type", if (period.isEmpty()) "inapp" else "subs").put("price", "$$price")
        .put("price_amount_micros", price * 1_000_000L).put("subscriptionPeriod", period).put("freeTrialPeriod", trial).toString())

    private fun store(yearly: Int = 90, trial: String = "", monthly: Boolean = true) = BillingStore.setSkuDetails(listOfNotNull(
        sku("pro_monthly", 10, "P1M").takeIf { monthly }, sku("pro_yearly", yearly, "P1Y", trial), sku("pro_lifetime", 30, "")))

    private fun purchase(sku: String, renewing: Boolean) = Purchase(JSONObject().put("productId", sku)
        .put("purchaseTime", 1_600_000_000_000L).put("purchaseToken", "t").put("autoRenewing", renewing).toString(), "s")

    @Test
    fun verificationSheetSlidesInRaisesButtonsAndLeaves() {
        val sheet = VerificationLoadingItem(deps())
        val view = lastView()
        // The sheet starts invisible and only appears once its entry animation has run.
        assertEquals(View.INVISIBLE, view.visibility)
        settle(4)
        assertEquals(View.VISIBLE, view.visibility)
        // After settling, translationY equals container height minus sheet height, which leaves
        // the sheet resting at the bottom.
        assertEquals((activity.container.height - view.height).toFloat(), view.translationY, 0.01f)
        val raised = activity.resources.getDimension(R.dimen.elevation_purchase_button)
        for (id in listOf(R.id.button_primary, R.id.button_secondary, R.id.button_tertiary)) {
            assertEquals(raised, view.findViewById<View>(id).elevation, 0.5f)
        }
        sheet.onSheetShown()
        val progress = view.findViewById<TextView>(R.id.progress_text)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.progress_circle).visibility)
        assertEquals(activity.getString(R.string.purchase_loading_verification), progress.text.toString())
        // destroyAndWaitForAnimation suspends, so it runs in the activity's scope. The following
        // settle lets the exit animation finish and detach the view.
        activity.lifecycleScope.launch { sheet.destroyAndWaitForAnimation() }
        settle(3)
        assertNull(view.parent)
    }

    @Test
    fun homePurchaseActionOffersProductsOnSheet() {
        store()
        // commit writes synchronously, so the value is stored before the activity below is
        // created.
        app.prefs.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1).commit()
        val ctl = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = ctl.get()
        var shown: View? = null
        fun purchase() = app.home.homeController.emitAction(HomeAction.PURCHASE)
        // The sheet shown before is taken away first: a PURCHASE while one is shown adds none.
        fun show() = home.container.let { it.removeView(shown); purchase(); it.getChildAt(it.childCount - 1).also { v -> shown = v } }
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        fun View.labels() = listOf(R.id.button_primary, R.id.button_secondary, R.id.button_tertiary).map { text(it) }
        var sheet = show()
        val children = home.container.childCount
        purchase()
        // A second PURCHASE while a sheet is shown leaves the child count unchanged.
        assertEquals(children, home.container.childCount)
        val info = "Subscription renewal automatic · Subscription cancel"
        // Without a trial, the header starts with "*", matching the "*" after each subscription
        // label.
        assertEquals("*$info", sheet.text(R.id.header_text_view))
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.promotion_layout).visibility)
        // Buttons read lifetime, monthly, yearly from primary to tertiary.
        assertEquals(listOf("Lifetime\n$30 / One-time purchase period", "Subscribe\n$10 / Subscription period month*",
            "Subscribe\n$90 / Subscription period*"), sheet.labels())

        store(trial = "P1W")
        app.prefs.edit().putBoolean(PurchaseViewModel.KEY_PROMOTION_ENABLED, true).commit()
        sheet = show()
        // A one-week trial adds the free-trial notice to the header and removes the asterisks.
        assertEquals("$info\nPurchase free trial notice", sheet.text(R.id.header_text_view))
        assertEquals("Subscribe\n$10 / Subscription period month", sheet.labels()[1])
        assertEquals("Subscription free week\n$90 / Subscription period after the free trial", sheet.labels()[2])
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.promotion_layout).visibility)
        assertEquals("Purchase special offer · Subscription free two months long", sheet.text(R.id.promotion_title))

        // P4W2D is 4*7+2 = 30 days and reads as a month; P8W5D is 8*7+5 = 61 days and reads as two
        // months.
        for ((period, label) in listOf("P4W2D" to "Subscription free month", "P8W5D" to "Subscription free two months")) {
            store(trial = period)
            assertEquals(label, show().labels()[2].substringBefore('\n'))
        }
        store(trial = "P3D")
        sheet = show()
        // A three-day trial gives the plain yearly label, with no trial wording and no asterisk.
        assertEquals("Subscribe\n$90 / Subscription period", sheet.labels()[2])
        settle(4)
        sheet.findViewById<View>(R.id.button_tertiary).performClick()
        // The tertiary button asks for pro_yearly. The billing fake answers BILLING_UNAVAILABLE
        // and names the product in its debug message.
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, app.purchases.lastResult!!.responseCode)
        assertTrue(app.purchases.lastResult!!.debugMessage.endsWith("pro_yearly"))
        settle(3)
        // After the failed purchase, the sheet leaves and detaches once its animation settles.
        assertNull(sheet.parent)

        ctl.pause()
        val left = home.container.childCount
        app.purchases.startPurchase()
        // With the home activity paused, startPurchase adds no sheet, but it still asks for
        // pro_lifetime.
        assertEquals(left, home.container.childCount)
        assertTrue(app.purchases.lastResult!!.debugMessage.endsWith("pro_lifetime"))
    }

    @Test
    fun unlockedBackgroundShowsSubscriptionControlsAndDate() {
        store()
        assertFalse(app.purchases.state.isPremium)
        BillingStore.setPurchases(listOf(purchase("pro_monthly", true)))
        val background = ProUnlockedBackground(deps())
        val view = lastView()
        val change = view.findViewById<TextView>(R.id.change_sub_period_button)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.manage_sub_button).visibility)
        // A renewing monthly purchase shows the manage button and offers an upgrade to yearly.
        assertEquals(activity.getString(R.string.sub_button_upgrade_to_yearly), change.text.toString())
        activity.lifecycleScope.launch { background.onCreateSuspend() }
        settle(6)
        assertEquals(activity.getString(R.string.purchase_pro_date, DateFormat.getDateInstance().format(Date(1_600_000_000_000L))),
            view.findViewById<TextView>(R.id.purchase_date_text).text.toString())
        assertEquals(1f, view.findViewById<View>(R.id.header_text_view).alpha, 0.01f)
        change.performClick()
        // Tapping the change button starts a billing flow, which the fake rejects.
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, app.purchases.lastResult!!.responseCode)

        BillingStore.setPurchases(listOf(purchase("pro_lifetime", false)))
        ProUnlockedBackground(deps())
        // A lifetime purchase that does not renew hides both subscription controls.
        assertEquals(View.GONE, lastView().findViewById<View>(R.id.manage_sub_button).visibility)
        assertEquals(View.GONE, lastView().findViewById<View>(R.id.change_sub_period_button).visibility)
    }
}

package model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import app.launcher.model.PeriodType
import app.launcher.model.PurchaseOfferSheet
import app.launcher.model.describeBillingResult
import app.launcher.model.productCatalog
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.BillingStore
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.R
import dralalio.launcher.core.ItemModel
import dralalio.launcher.ui.BaseActivity
import java.lang.ref.WeakReference
import java.util.Date

/**
 * Unlock (pro) state of the app, answered by the billing store: pro is unlocked only by a
 * completed purchase of a product the store offers or has sold. No key, date or setting unlocks it.
 */
class PurchaseState(private val launcher: ItemModel, private val context: Context) {

    /** Result of the last purchase flow, null before any. */
    var lastResult: BillingResult? = null
        private set

    /** The current unlock state, read from the store on every call. */
    val state: UnlockState get() = UnlockState(activePurchase())

    /** The user as a customer: subscribed or not. */
    val user: Customer get() = Customer(state.purchase?.let { periodOf(it) })

    /** Icon of pro features. */
    val proIcon: Int get() = R.drawable.onboard_ic_pro

    fun pro(): UnlockState = state

    fun getUnlockState(): UnlockState = state

    /** Asks the store again for the owned purchases. */
    fun refresh(): UnlockState = state

    /** Product details offered by the store. */
    fun skuDetails(): List<SkuDetails> = BillingStore.querySkuDetails()

    fun skuDetails(period: PeriodType): SkuDetails? =
        skuDetails().firstOrNull { productCatalog().periodOf(it.subscriptionPeriod) == period }

    private fun activePurchase(): Purchase? = BillingStore.queryPurchases()
        .firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }

    private fun periodOf(purchase: Purchase): PeriodType? {
        val details = skuDetails().firstOrNull { it.sku in purchase.skus }
        return when {
            details != null -> productCatalog().periodOf(details.subscriptionPeriod)
            purchase.isAutoRenewing -> null
            else -> PeriodType.LIFETIME
        }
    }

    /** Period of the owned product, null when nothing is owned or the period is unknown. */
    suspend fun getPeriodType(): PeriodType? = activePurchase()?.let { periodOf(it) }

    /** Date of the owned purchase; fails when nothing was bought. */
    suspend fun getPurchaseDate(): Date =
        Date(checkNotNull(activePurchase()) { "No purchase" }.purchaseTime)

    /**
     * Buttons offered in place of a pro-only option: buy pro, and with [withTrial] the free trial
     * of the yearly subscription when the store offers one.
     */
    fun resultFor(withTrial: Boolean): ProOffer {
        val trial = skuDetails(PeriodType.YEARLY)?.takeIf { withTrial && it.freeTrialPeriod.isNotEmpty() }
        return ProOffer(
            positiveText = context.getText(R.string.onboard_button_get_pro),
            neutralText = trial?.let { context.getText(R.string.onboard_button_free_trial) },
            listener = View.OnClickListener { startPurchase(trial ?: preferredProduct()) }
        )
    }

    private fun preferredProduct(): SkuDetails? =
        skuDetails(PeriodType.LIFETIME) ?: skuDetails(PeriodType.YEARLY) ?: skuDetails(PeriodType.MONTHLY)

    /** The offer sheet last shown; the sheet's own views hold it while it is shown. */
    private var offerSheet = WeakReference<PurchaseOfferSheet>(null)

    /**
     * Offers the products on a [PurchaseOfferSheet] over the resumed activity, one sheet at a time;
     * without an activity, starts the purchase of the preferred product.
     */
    fun startPurchase() {
        val activity = launcher.homeHolder.widgets.currentActivity() as? BaseActivity
        if (activity == null) startPurchase(preferredProduct())
        else if (offerSheet.get()?.isShown != true) offerSheet = WeakReference(
            PurchaseOfferSheet(SheetDependencies(activity, PurchaseViewModel(this, launcher.prefs))).apply { onSheetShown() })
    }

    /** Starts the store's purchase flow; a failure is shown and kept in [lastResult]. */
    fun startPurchase(details: SkuDetails?): BillingResult {
        val result = BillingStore.launchBillingFlow(details)
        lastResult = result
        if (result.responseCode != com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
            Toast.makeText(context, context.getString(R.string.onboard_purchase_failed, describeBillingResult(result)),
                Toast.LENGTH_LONG).show()
        }
        return result
    }

    /** Opens the store's subscription management page for the owned product. */
    fun manageSubscription() {
        val sku = activePurchase()?.skus?.firstOrNull()
        val uri = Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon()
            .appendQueryParameter("package", context.packageName)
            .apply { if (sku != null) appendQueryParameter("sku", sku) }
            .build()
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Switches a subscription between monthly and yearly through the store. */
    fun changePeriod(activity: Context): BillingResult {
        val current = activePurchase()?.let { periodOf(it) }
        val other = if (current == PeriodType.MONTHLY) PeriodType.YEARLY else PeriodType.MONTHLY
        return startPurchase(skuDetails(other))
    }

    /** Unlock state of one moment. */
    class UnlockState(val purchase: Purchase?) {
        val isPurchased: Boolean get() = purchase != null
        val isPremium: Boolean get() = isPurchased
        val isActive: Boolean get() = isPurchased
        fun isUnlocked(): Boolean = isPurchased
    }

    class Customer(val periodType: PeriodType?) {
        fun isSubscribed(): Boolean = periodType == PeriodType.MONTHLY || periodType == PeriodType.YEARLY
    }

    /** Button texts and click action offering pro. */
    class ProOffer(val positiveText: CharSequence, val neutralText: CharSequence?, val listener: View.OnClickListener)
}

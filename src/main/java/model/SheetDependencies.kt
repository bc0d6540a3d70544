package model

import android.content.SharedPreferences
import androidx.core.content.edit
import app.launcher.model.PeriodType
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.ui.BaseActivity

/** What a purchase sheet or background needs: its activity and the purchase view model. */
class SheetDependencies(val activity: BaseActivity, val viewModel: PurchaseViewModel) {
    val dependencies: PurchaseViewModel get() = viewModel
}

/** Data of the purchase screens: the purchase state, store products, trial and promotion. */
class PurchaseViewModel(val purchaseState: PurchaseState, private val prefs: SharedPreferences) {
    /** The billing scope the backgrounds act on. */
    val scope: PurchaseState get() = purchaseState

    fun monthlySkuDetails(): SkuDetails? = purchaseState.skuDetails(PeriodType.MONTHLY)
    fun yearlySkuDetails(): SkuDetails? = purchaseState.skuDetails(PeriodType.YEARLY)
    fun lifetimeSkuDetails(): SkuDetails? = purchaseState.skuDetails(PeriodType.LIFETIME)

    /** The free trial is available to a user without purchase when the yearly product has one. */
    fun trialStatus(): TrialStatus =
        TrialStatus(!purchaseState.state.isPurchased && !yearlySkuDetails()?.freeTrialPeriod.isNullOrEmpty())

    fun preferences(): PromotionPreferences = PromotionPreferences(prefs)

    class TrialStatus(private val available: Boolean) {
        fun isAvailable(): Boolean = available
    }

    /** Promotion settings stored in the app preferences. */
    class PromotionPreferences(private val prefs: SharedPreferences) {
        fun isPromotionEnabled(): Boolean = prefs.getBoolean(KEY_PROMOTION_ENABLED, false)

        fun promotionEndTime(): LongSetting = LongSetting(prefs, KEY_PROMOTION_END_TIME)
    }

    class LongSetting(private val prefs: SharedPreferences, private val key: String) {
        fun get(): Long = prefs.getLong(key, 0L)
        fun set(value: Long) = prefs.edit { putLong(key, value) }
    }

    companion object {
        const val KEY_PROMOTION_ENABLED = "dralalio.launcher.key.PROMOTION_ENABLED"
        const val KEY_PROMOTION_END_TIME = "dralalio.launcher.key.PROMOTION_END_TIME"
    }
}

package app.launcher.model

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.R
import kotlinx.coroutines.launch
import model.SheetDependencies

/**
 * The sheet offering pro: lifetime, monthly and yearly (trial) products on its three buttons. A button
 * starts the store's purchase of its product and slides the sheet away.
 */
class PurchaseOfferSheet(dependencies: SheetDependencies) :
    PromotionBanner(dependencies, R.layout.purchase_sheet_default) {

    init {
        primaryButton.offer { viewModel.lifetimeSkuDetails() }
        secondaryButton.offer { viewModel.monthlySkuDetails() }
        tertiaryButton?.offer { viewModel.yearlySkuDetails() }
    }

    private fun TextView.offer(product: () -> SkuDetails?) = setOnClickListener {
        purchaseState.startPurchase(product())
        activity.lifecycleScope.launch { destroyAndWaitForAnimation() }
    }

    /** The free trial can be had while the store offers one and nothing was bought. */
    override fun isTrialEligible(): Boolean = viewModel.trialStatus().isAvailable()

    override fun setPriceLabels(iapText: CharSequence, subDefaultText: CharSequence, subTrialText: CharSequence) {
        primaryButton.text = iapText
        secondaryButton.text = subDefaultText
        tertiaryButton?.text = subTrialText
    }
}

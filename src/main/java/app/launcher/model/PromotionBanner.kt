/*
 * Purchase sheet that, when shown, fills a header note, an optional time-limited promotion block
 * and price labels for a lifetime product and monthly and yearly subscriptions. onSheetShown reads
 * trial status, preferences and SKU details from the view model, then passes the three formatted
 * labels to setPriceLabels, which subclasses implement along with isTrialEligible. The promotion
 * views are looked up once, at construction, from sheetView.
 */
package app.launcher.model

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.notification.TimeUntilText
import dralalio.launcher.util.SwitchCaseException
import com.android.billingclient.api.SkuDetails
import kotlin.math.floor
import common.LauncherFlags
import model.SheetDependencies

abstract class PromotionBanner(dependencies: SheetDependencies, style: Int) :
    PurchaseSheet(dependencies, style) {

    /**
     * requireViewById throws if an id is absent, so a sheet layout lacking these views fails at
     * construction rather than later in onSheetShown.
     */
    private val promotionLayout = sheetView.requireViewById<ViewGroup>(R.id.promotion_layout)
    private val titleText = promotionLayout.requireViewById<TextView>(R.id.promotion_title)
    private val subtitleText = promotionLayout.requireViewById<TextView>(R.id.promotion_subtitle)

    override fun onSheetShown() {
        val isSubscribed = viewModel.trialStatus().isAvailable()
        // Yearly details are read only when the trial status is available or a trial offer is
        // forced; otherwise freePeriod stays null and the yearly label falls back to the default
        // name.
        val details = if (!isSubscribed && !LauncherFlags.isTrialOfferForced()) null
        else viewModel.yearlySkuDetails()
        val freePeriod = details?.freeTrialPeriod

        // Starts from the renewal and cancel notices joined by the dot format; with an available
        // trial status the trial notice is appended on a new line.
        var infoText = formatString(
            activity, R.string.concatenation_dot,
            defaultResId1 = R.string.sub_button_renewal_automatic,
            defaultResId2 = R.string.sub_button_cancel
        )
        if (isSubscribed) {
            infoText = formatString(
                activity, R.string.concatenation_newline,
                defaultResId2 = R.string.purchase_free_trial_notice, message1 = infoText
            )
        }
        headerTextView.visibility = View.VISIBLE
        // Without trial eligibility the header is prefixed with an asterisk, matching the
        // asterisks formatPriceLabel adds to non-lifetime prices.
        headerTextView.text = if (!isTrialEligible()) {
            activity.getString(R.string.asterisk_at_the_beginning, infoText)
        } else {
            infoText
        }

        val iapName = activity.getString(R.string.iap_button)
        val subDefaultName = activity.getString(R.string.sub_button_v2)
        // freeTrialPeriod is an ISO 8601 period string; only these three values get a trial label,
        // and a null result later tells formatPriceLabel the yearly label has no free trial.
        val subTrialNameRes = when (freePeriod) {
            "P1W" -> R.string.sub_button_free_week
            "P4W2D" -> R.string.sub_button_free_month
            "P8W5D" -> R.string.sub_button_free_two_months
            else -> null
        }
        val subTrialName = activity.getString(subTrialNameRes ?: R.string.sub_button_v2)

        val prefs = viewModel.preferences()
        // The block shows when the trial status is available and the preference allows it, or
        // whenever the promotion flag is forced; the subtitle counts down to the stored end time.
        val showPromo = (viewModel.trialStatus().isAvailable() && prefs.isPromotionEnabled())
                || LauncherFlags.isPromotionForced()
        val promotionView = promotionLayout
        if (showPromo) {
            promotionView.visibility = View.VISIBLE
            titleText.text = activity.getString(
                R.string.concatenation_dot,
                activity.getString(R.string.purchase_special_offer),
                activity.getString(R.string.sub_button_free_two_months_long)
            )
            val timeLeft = TimeUntilText(
                activity, prefs.promotionEndTime().get()
            )
            subtitleText.text = activity.getString(
                R.string.second_anniversary_special_time_until,
                timeLeft.format()
            )
        } else {
            promotionView.visibility = View.GONE
        }

        val iapPrice = viewModel.lifetimeSkuDetails()
        val subDefaultPrice = viewModel.monthlySkuDetails()
        val subTrialPrice = viewModel.yearlySkuDetails()
        // Savings of the yearly price over twelve monthly payments; the discount text appears only
        // when isDiscountApplied returns true and the percentage is positive.
        val discountPercent = computeDiscountPercent(subDefaultPrice, subTrialPrice)
        val promotionMessage = if (!isDiscountApplied() || discountPercent <= 0) null
        else activity.getString(R.string.purchase_discount_message, "$discountPercent%")

        setPriceLabels(
            formatPriceLabel(activity, iapName, null, iapPrice, false),
            formatPriceLabel(activity, subDefaultName, null, subDefaultPrice, false),
            formatPriceLabel(activity, subTrialName, promotionMessage, subTrialPrice, subTrialNameRes != null)
        )
    }

    /**
     * Works in price micros: a monthly 5,000,000 makes 60,000,000 a year, and a yearly 40,000,000
     * then gives floor((1 - 0.667) * 100) = 33. Missing details, or a yearly price above twelve
     * monthly payments, yield 0.
     */
    private fun computeDiscountPercent(monthlyDetails: SkuDetails?, yearlyDetails: SkuDetails?): Int {
        if (monthlyDetails == null || yearlyDetails == null) return 0
        val monthlyCost = monthlyDetails.priceAmountMicros * 12
        val yearlyCost = yearlyDetails.priceAmountMicros
        if (monthlyCost < yearlyCost) return 0
        return floor((1.0 - yearlyCost.toDouble() / monthlyCost) * 100).toInt()
    }

    /**
     * Shrinks only the first occurrence of highlight with a relative size span; when it is not
     * found, the plain text is returned unchanged.
     */
    private fun highlightSubstring(text: String, highlight: String): CharSequence {
        val substringIndex = text.indexOf(highlight)
        if (substringIndex < 0) return text
        val spannableString = SpannableStringBuilder(text)
        spannableString.setSpan(
            RelativeSizeSpan(0.85714287f),
            substringIndex, substringIndex + highlight.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    private fun formatPriceLabel(
        context: Context, name: String, promo: String?, sku: SkuDetails?, hasFreeTrial: Boolean
    ): CharSequence {
        // A missing SKU leaves just the product name, with no price line.
        if (sku == null) return name
        val period = productCatalog()
            .periodOf(sku.subscriptionPeriod)
        val periodName = context.getString(
            when (period) {
                PeriodType.MONTHLY -> R.string.sub_button_period_month
                PeriodType.YEARLY -> R.string.sub_button_period
                PeriodType.LIFETIME -> R.string.iap_button_period
                // An unrecognised subscription period throws instead of falling back to some
                // period label.
                null -> throw SwitchCaseException("null")
            }
        )

        // Lifetime prices never get an asterisk; the others do whenever isTrialEligible returns
        // false.
        val asterisk = !isTrialEligible() && period != PeriodType.LIFETIME

        var text = context.getString(
            R.string.concatenation_slash, sku.price, periodName
        )
        // The trial wrapper is applied before the asterisk, so the asterisk ends the whole trial
        // text rather than sitting inside it.
        if (hasFreeTrial) {
            text = context.getString(R.string.sub_button_price_free_trial, text)
            if (asterisk) text = context.getString(R.string.asterisk_at_the_end, text)
        } else if (asterisk) {
            text = context.getString(R.string.asterisk_at_the_end, text)
        }

        // Without a free trial, a promotion message replaces the name as the title; with a trial,
        // it is appended to the price line instead.
        var title = name
        if (!hasFreeTrial) {
            if (promo != null) title = promo
        }
        if (hasFreeTrial && promo != null) {
            text = context.getString(R.string.concatenation_dot, text, promo)
        }

        // Title and price go on two lines and the price text is shrunk; if the title contains that
        // same text, the first match, inside the title, is the one shrunk.
        return highlightSubstring(
            context.getString(R.string.concatenation_newline, title, text), text
        )
    }

    protected abstract fun isTrialEligible(): Boolean

    /**
     * discountApplied starts false and is private, so no subclass can set it; discount messages
     * appear only if a subclass overrides this method.
     */
    protected open fun isDiscountApplied(): Boolean = discountApplied

    abstract fun setPriceLabels(iapText: CharSequence, subDefaultText: CharSequence, subTrialText: CharSequence)

    private var discountApplied: Boolean = false

    companion object
}

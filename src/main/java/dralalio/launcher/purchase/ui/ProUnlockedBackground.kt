/*
 * Shows the purchase screen for users who already own pro: a card that drops from a cover, the
 * purchase date and, for subscribers, buttons to manage or switch the billing period. Three
 * springs drive it: coverSpring sets the cover's elevation, translationSpring slides the card
 * between the cover and its resting place, and elevationSpring gives a brief offset bounce on
 * hide. startAnimation plays the entry sequence, destroyAndWaitForAnimation reverses it, and
 * onShow and onHide toggle the CardAnimator and the elevated state.
 */
package dralalio.launcher.purchase.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import model.Dimens
import app.launcher.model.PeriodType
import model.SheetDependencies
import model.SpringAnimator
import model.SpringProperty
import app.launcher.model.WorkspaceMetrics
import model.awaitFinished
import model.awaitSettled
import model.configureSpring
import model.setInsetListener
import dralalio.launcher.R
import dralalio.launcher.util.Springs
import java.text.SimpleDateFormat
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ProUnlockedBackground(dependencies: SheetDependencies) : PurchaseBackground(
        dependencies, R.layout.purchase_activity_unlocked
), WorkspaceMetrics.LayoutListener {

    private val cardView: View = backgroundView.requireViewById(R.id.card_view)
    private val cardCover: View = backgroundView.requireViewById(R.id.card_cover)
    private val purchaseDateText: TextView = backgroundView.requireViewById(R.id.purchase_date_text)
    private val manageSubButton: TextView = backgroundView.requireViewById(R.id.manage_sub_button)
    private val changeSubPeriodButton: TextView = backgroundView.requireViewById(R.id.change_sub_period_button)
    private val headerTextView: TextView = backgroundView.requireViewById(R.id.header_text_view)

    /**
     * Guards elevateCard and lowerCard so each acts only when the state actually changes.
     */
    private var elevated = false
    /**
     * Set only after the date text has been written inside the coroutine.
     */
    private var dateLoaded = false

    private var animator = CardAnimator(activity, cardView, container)
    private val coverSpring = SpringAnimator(cardCover, Springs.elevation()).also {
        it.configureSpring(10f, .75f)
    }
    private val translationSpring = SpringAnimator(cardView, SpringProperty.TRANSLATION_Y, 0f).also {
        it.configureSpring(50f, .85f)
    }
    /**
     * Drives the same translationY property as translationSpring.
     */
    private val elevationSpring = SpringAnimator(cardView, SpringProperty.TRANSLATION_Y, 0f).also {
        it.configureSpring(2f, 0f)
    }

    init {
        cardCover.elevation = 0f

        // Keeps the manage button's bottom margin equal to the bottom system window inset.
        manageSubButton.setInsetListener { view, insets, padding, margin ->
            view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = insets.systemWindowInsetBottom
            }
        }

        if (scope.user.isSubscribed()) {
            manageSubButton.visibility = View.VISIBLE
            changeSubPeriodButton.visibility = View.VISIBLE

            activity.lifecycleScope.launch {
                // MONTHLY offers an upgrade to yearly and YEARLY a downgrade to monthly; any other
                // period gives 0, so the button keeps its layout text.
                val textRes = when (scope.getPeriodType()) {
                    PeriodType.MONTHLY -> R.string.sub_button_upgrade_to_yearly
                    PeriodType.YEARLY -> R.string.sub_button_downgrade_to_monthly
                    else -> 0
                }
                if (textRes != 0) changeSubPeriodButton.setText(textRes)
            }

            manageSubButton.setOnClickListener {
                scope.manageSubscription()
            }
            changeSubPeriodButton.setOnClickListener {
                scope.changePeriod(activity)
            }
        }
    }

    private fun elevateCard() {
        if (elevated) return
        elevated = true
        // Snaps the card's translationY to 20 times Dimens.dp(activity) and springs it back to 0.
        elevationSpring.snapTo(Dimens.dp(activity) * 20f)
        elevationSpring.animateTo(0f)
    }

    private fun lowerCard() {
        if (!elevated) return
        elevated = false
        // Only cancels the spring, so translationY stays wherever the bounce had reached.
        elevationSpring.cancel()
    }

    /**
     * Loads the purchase date.
     * If [dateLoaded] is already true, the call does nothing.
     */
    private fun loadPurchaseDate() {
        if (dateLoaded) return
        activity.launch {
            val date = scope.getPurchaseDate()
            // Formats the date with the default locale's date style.
            purchaseDateText.text = activity.getString(R.string.purchase_pro_date,
                    SimpleDateFormat.getDateInstance().format(date))
            dateLoaded = true
        }
    }

    override fun onShow() {
        super.onShow()
        animator.start()
        lowerCard()
    }

    override suspend fun enter() {
        animator.stop()
        loadPurchaseDate()

        // Uses the card's width at entry; a 300 px wide card gets a camera distance of 2400.
        cardView.cameraDistance = 8 * cardView.width.toFloat()

        super.enter()
    }

	override fun onLayoutChanged(info: WorkspaceMetrics) {
		TODO("not implemented")
	}

    override fun onHide() {
        super.onHide()
        animator.stop()
        elevateCard()
    }

    override suspend fun destroyAndWaitForAnimation() {
        // Slides the card back onto the cover, hides it, then drops the cover's elevation to 0
        // before the base teardown.
        translationSpring.animateTo(cardCover.y - cardView.y)
        translationSpring.awaitSettled()

        cardView.visibility = View.GONE

        coverSpring.animateTo(0f)
        coverSpring.awaitSettled()

        super.destroyAndWaitForAnimation()
    }

    override suspend fun startAnimation() {
        coverSpring.animateTo(activity.resources.getDimension(R.dimen.elevation_pro_background))
        coverSpring.awaitFinished()

        // Starts the card on top of the cover: with cover y 100 and card y 400, translationY
        // becomes -300 and the spring brings it down to 0.
        cardView.translationY = cardCover.y - cardView.y
        // Lifts the cover and text views to the card's elevation so they sit at its depth.
        val z = cardView.elevation
        cardCover.translationZ = z
        headerTextView.translationZ = z
        purchaseDateText.translationZ = z
        manageSubButton.translationZ = z
        changeSubPeriodButton.translationZ = z

        cardView.visibility = View.VISIBLE
        translationSpring.animateTo(0f)
        translationSpring.awaitFinished()
        elevateCard()

        // The date fade is not awaited; the header starts 1200 ms later, and startAnimation
        // returns only when the header's fade finishes.
        SpringAnimator(purchaseDateText, SpringProperty.ALPHA).apply {
            configureSpring(10f)
            animateTo(1f)
        }
        delay(1200)
        val headerSpring = SpringAnimator(headerTextView, SpringProperty.ALPHA).apply {
            configureSpring(10f)
            animateTo(1f)
        }

        headerSpring.awaitFinished()
    }

    companion object
}

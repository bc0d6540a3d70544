/*
 * Shows a bottom sheet: it inflates its layout into the activity's container, keeps it invisible
 * until the first layout pass, then springs it up from below the container's bottom edge and
 * raises its buttons' elevation one after another. To remove it, the spring runs back below the
 * edge, and the view is detached once the motion settles. Subclasses supply onSheetShown.
 */
package app.launcher.model

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.util.LazyUtil
import dralalio.launcher.util.ViewProperties
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import model.SheetDependencies
import model.SpringAnimator
import model.SpringConfig
import model.SpringProperty
import model.awaitFinished
import model.awaitSettled
import model.configureSpring
import model.setInsetListener

/**
 * Building an instance attaches the view at once. layoutRes must contain header_text_view,
 * button_primary and button_secondary, or requireViewById throws during construction.
 */
abstract class PurchaseSheet(
    dependencies: SheetDependencies,
    layoutRes: Int = R.layout.purchase_sheet_default
) : ViewTreeObserver.OnGlobalLayoutListener, WorkspaceMetrics.LayoutListener {

    protected val activity = dependencies.activity
    protected val viewModel = dependencies.viewModel
    protected val purchaseState = viewModel.purchaseState

    private val container = activity.container

    protected val sheetView: ViewGroup =
        activity.layoutInflater.inflate(layoutRes, container, false) as ViewGroup

    protected val headerTextView: TextView
    protected val primaryButton: TextView
    protected val secondaryButton: TextView
    protected val tertiaryButton: TextView?

    protected val progressText by LazyUtil.lazy { sheetView.requireViewById<TextView>(R.id.progress_text) }
    protected val progressCircle by LazyUtil.lazy { sheetView.requireViewById<View>(R.id.progress_circle) }

    private val animator = SpringAnimator(sheetView, SpringProperty.TRANSLATION_Y).apply {
        configureSpring(150F)
    }

    init {
        headerTextView = sheetView.requireViewById(R.id.header_text_view)
        primaryButton = sheetView.requireViewById(R.id.button_primary)
        secondaryButton = sheetView.requireViewById(R.id.button_secondary)
        // findViewById gives null when the layout has no tertiary button, and animateIn then skips
        // its delay and elevation step.
        tertiaryButton = sheetView.findViewById(R.id.button_tertiary)

        container   .addView( sheetView )
        sheetView.visibility = View.INVISIBLE
        // The entrance waits for layout because the slide target needs sheetView.height, which is
        // only measured by then.
        sheetView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Keeps the sheet's content above the bottom system inset
        sheetView.setInsetListener { view, insets, padding, _ ->
            val bottom = padding.bottom + insets.systemWindowInsetBottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
        }
    }

    override fun onLayoutChanged(workspaceMetrics: WorkspaceMetrics) {
        TODO("not implemented")
    }

    override fun onGlobalLayout() {
        // The listener is removed first so that later layout passes don't replay the entrance.
        sheetView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        animateIn()
    }

    private fun animateIn() {

        activity.lifecycleScope.launch {

            // Start below the container and slide up into place
            sheetView.y = container.height.toFloat()
            sheetView.visibility = View.VISIBLE
            // Example: a 2000 px container and a 600 px sheet give a target of 1400, which rests
            // the sheet's bottom on the container's bottom.
            animator.target = ( (container.height - sheetView.height).toFloat())
            // This suspends until the slide ends, so the buttons only begin rising once the sheet
            // is in place.
            animator.awaitFinished()

            // Raise the buttons one after another
            primaryButton   .applyElevation()
            delay                   (  400L  )
            secondaryButton .applyElevation()
            if (tertiaryButton != null) {
                delay               (   400L   )
                tertiaryButton.applyElevation()
            }
        }
    }

    private fun View.applyElevation() {
        // Each call builds a new animator that starts from elevation 0.
        SpringAnimator(this, ViewProperties.elevationProperty, 0F).apply {
            config = SpringConfig(0F).apply {
                stiffness = 50F
                dampingRatio = 0.75F
            }
            target = activity.resources.getDimension(R.dimen.elevation_purchase_button)
        }
    }

    /**
     * Targeting the container height puts the sheet's top at the container's bottom edge, fully
     * out of view.
     */
    private fun hideBelowContainer() { animator.target = container.height.toFloat() }

    suspend fun destroyAndWaitForAnimation() {
        hideBelowContainer( )
        // The view stays attached until the spring settles, so the whole exit slide is visible
        // before removal.
        animator.awaitSettled(      )
        container.removeView    (sheetView)
    }

    abstract fun onSheetShown()

    /** True from showing until the sheet is removed or its activity's window goes. */
    val isShown: Boolean get() = sheetView.isAttachedToWindow

    companion object

}

/*
 * Shows an onboarding overlay that fades in and then animates two handles, one after the other.
 * Each handle grows from its top edge and then shrinks toward its bottom edge. Once both handles
 * have finished, a tap anywhere dismisses the overlay. The init block pads the content box from
 * window insets, uses stronger scrims when the wallpaper is not dark, and starts this sequence in
 * a coroutine. onDestroy scales the container out before it removes the root view.
 */
package app.launcher.model

import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import anim.awaitEnd
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogHolder
import dralalio.launcher.dialog.DialogContext
import dralalio.launcher.dialog.DialogParams
import dralalio.launcher.ui.ScrimBackground
import dralalio.launcher.util.AnimationUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import model.dimensions
import model.setInsetListener

class AlphabetOnboardingDialog(context: DialogContext, params: DialogParams) : DialogHolder<DialogParams>(context, params),
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun getLayoutResId(): Int = R.layout.dialog_alphabet_onboarding

    private val container = createContainer()

    init {
        // Padding goes on system_window_box rather than on the container, and side padding is left
        // unchanged. For example, a base top of 8, a top inset of 24 and a topInset spacing of 16
        // give a top padding of 48.
        container.setInsetListener { view, insets, basePadding, baseMargin ->
            val systemWindowBox: View = getContainer().requireViewById(R.id.system_window_box)
            with(systemWindowBox) {
                val top = (basePadding.top + insets.systemWindowInsetTop +
                        dimensions.spacing.topInset)
                val bottom = (basePadding.bottom + insets.systemWindowInsetBottom)
                setPadding(paddingLeft, top, paddingRight, bottom)
            }
        }

        // setup scrim views
        val scrimViewLeft: View = container.requireViewById(R.id.scrim_view_left)
        val scrimViewRight: View = container.requireViewById(R.id.scrim_view_right)

        // intense scrims only when the wallpaper is not dark
        if (!this.params.theme().getBooleanAttr(R.attr.isOnWallpaperDark)) {
            val intenseColor = ResourceColors.getColor(this.context, R.color.scrim_intense)
            scrimViewLeft.background = ScrimBackground
                .create(intenseColor, 8, Gravity.LEFT)
            scrimViewRight.background = ScrimBackground
                .create(intenseColor, 8, Gravity.RIGHT)
        }

        container.viewTreeObserver.addOnGlobalLayoutListener(NoOpGlobalLayoutListener)
        // Starting at alpha 0 lets the coroutine's fadeIn begin from fully hidden.
        container.setAlpha(0f)

        val handleLeft: View = container.requireViewById(R.id.handle_left)
        val handleRight: View = container.requireViewById(R.id.handle_right)
        // The handles stay hidden until the fade ends, so they never show at full size before
        // their animation starts.
        handleLeft.visibility = View.INVISIBLE
        handleRight.visibility = View.INVISIBLE

        launch {
            AnimationUtils.fadeIn(container).awaitEnd()
            delay(200)
            // animateHandle suspends until both of its phases end, so the left handle appears only
            // after the right one has disappeared.
            handleRight.visibility = View.VISIBLE
            handleRight.animateHandle()
            handleLeft.visibility = View.VISIBLE
            handleLeft.animateHandle()
            onHandlesShown()
        }
    }

    /**
     * Grows from scale 0 to 1 about the top-center pivot over 300 ms, then shrinks back to 0 about
     * the bottom-center pivot over 250 ms.
     */
    private suspend fun View.animateHandle() {
        scaleY = 0f
        scaleX = 0f
        pivotX = width / 2f
        pivotY = 0f
        animate()
            .scaleX(1f).setInterpolator(AnimationUtils.standard()).setDuration(300)
            .scaleY(1f)
            .awaitEnd()
        pivotY = height.toFloat()
        animate()
            .scaleX(0f).scaleY(0f).setDuration(250).setInterpolator(AnimationUtils.accelerate())
            .awaitEnd()
    }

    override fun onStart() {
    }

    override fun onDestroy() {
        // The view is removed and base teardown runs only after the scale-out animation ends.
        launch {
            AnimationUtils.scaleOut(container).awaitEnd()
            params.parentView.removeView(rootView)
            super.onDestroy()
        }
    }

    override fun onGlobalLayout() {

    }

    /** Once the handles were shown, a tap anywhere closes the onboarding. */
    private fun onHandlesShown() {
        // Set only after both handles have animated, so earlier taps do not dismiss.
        container.setOnClickListener { dismiss() }
    }

    fun getContainer() = container

}

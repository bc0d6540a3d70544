package dralalio.launcher.purchase.ui

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Slowly tilts the pro card around both axes while started, as if it floated in [container]. */
class CardAnimator(context: Context, private val card: View, private val container: ViewGroup) {
    /** Largest tilt in degrees. */
    private val maxTilt = 4f
    private val animator = ValueAnimator.ofFloat(0f, (2 * PI).toFloat()).apply {
        duration = 6000L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            val angle = it.animatedValue as Float
            card.rotationX = maxTilt * sin(angle)
            card.rotationY = maxTilt * cos(angle)
        }
    }

    fun start() {
        if (container.isAttachedToWindow && !animator.isStarted) animator.start()
    }

    /** Stops tilting and puts the card flat again. */
    fun stop() {
        animator.cancel()
        card.rotationX = 0f
        card.rotationY = 0f
    }
}

package dralalio.launcher.util

import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/** Common view animations and interpolators. */
object AnimationUtils {
    /** Material standard easing. */
    fun standard(): Interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)

    fun accelerate(): Interpolator = AccelerateInterpolator()

    /** Fades [view] from its current alpha to fully visible. */
    fun fadeIn(view: View, duration: Long = 200L): ViewPropertyAnimator =
        view.animate().alpha(1f).setDuration(duration).setInterpolator(standard())

    /** Shrinks [view] slightly while fading it out. */
    fun scaleOut(view: View, duration: Long = 200L): ViewPropertyAnimator =
        view.animate().alpha(0f).scaleX(0.9f).scaleY(0.9f).setDuration(duration).setInterpolator(accelerate())
}

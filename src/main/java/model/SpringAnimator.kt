package model

import android.animation.TimeAnimator
import android.content.Context
import android.graphics.Rect
import android.util.FloatProperty
import android.util.Property
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import dralalio.launcher.R
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Spring parameters: rest position, stiffness and damping ratio (1 = no overshoot, 0 = none). */
class SpringConfig(var finalPosition: Float) {
    var stiffness: Float = 200f
    var dampingRatio: Float = 1f
}

/** View properties a spring can drive. */
object SpringProperty {
    val TRANSLATION_Y: Property<View, Float> = View.TRANSLATION_Y
    val ALPHA: Property<View, Float> = View.ALPHA
    val ELEVATION: Property<View, Float> = object : FloatProperty<View>("elevation") {
        override fun setValue(view: View, value: Float) { view.elevation = value }
        override fun get(view: View): Float = view.elevation
    }
}

/**
 * Drives [property] of [view] toward a target with damped spring physics, one step per frame.
 * [finalPosition] is the initial target, like a spring's rest position.
 */
class SpringAnimator(
    private val view: View,
    private val property: Property<View, Float>,
    finalPosition: Float = property.get(view)
) {
    var config = SpringConfig(finalPosition)
    private var velocity = 0f
    private val waiters = ArrayList<() -> Unit>()
    private val ticker = TimeAnimator().apply { setTimeListener { _, _, delta -> step(delta) } }

    /** Setting the target starts the spring toward it. */
    var target: Float
        get() = config.finalPosition
        set(value) = animateTo(value)

    val isRunning: Boolean get() = ticker.isStarted

    private val threshold = if (property == SpringProperty.ALPHA) 1f / 256 else 0.5f

    fun animateTo(value: Float) {
        config.finalPosition = value
        if (!ticker.isStarted) ticker.start()
    }

    /** Jumps to [value] at rest, ending any running animation. */
    fun snapTo(value: Float) {
        config.finalPosition = value
        property.set(view, value)
        stop()
    }

    fun cancel() = stop()

    private fun step(deltaMs: Long) {
        var remaining = min(deltaMs, 64L) / 1000f
        var x = property.get(view)
        val k = config.stiffness
        val c = 2f * config.dampingRatio * sqrt(k)
        val t = config.finalPosition
        while (remaining > 0f) {
            val h = min(remaining, 0.004f)
            velocity += (-k * (x - t) - c * velocity) * h
            x += velocity * h
            remaining -= h
        }
        if (abs(x - t) < threshold && abs(velocity) < threshold * 60f) {
            property.set(view, t)
            stop()
        } else {
            property.set(view, x)
        }
    }

    private fun stop() {
        velocity = 0f
        if (ticker.isStarted) ticker.cancel()
        val pending = waiters.toList()
        waiters.clear()
        pending.forEach { it() }
    }

    /** Suspends until the running animation ends (settles or is cancelled). */
    suspend fun awaitEnd() {
        if (!isRunning) return
        suspendCancellableCoroutine<Unit> { cont ->
            val waiter = { if (cont.isActive) cont.resume(Unit) }
            waiters.add(waiter)
            cont.invokeOnCancellation { waiters.remove(waiter) }
        }
    }
}

fun SpringAnimator.configureSpring(stiffness: Float, dampingRatio: Float = 1f) {
    config = SpringConfig(config.finalPosition).also {
        it.stiffness = stiffness
        it.dampingRatio = dampingRatio
    }
}

/** Waits until the spring stops, whether it settled or was cancelled. */
suspend fun SpringAnimator.awaitFinished() = awaitEnd()

/** Waits until the spring stops and then leaves it exactly at its target. */
suspend fun SpringAnimator.awaitSettled() {
    awaitEnd()
    snapTo(target)
}

/** Fades this view in with a spring and waits until it is fully shown. */
suspend fun View.animateSpring() {
    alpha = 0f
    SpringAnimator(this, SpringProperty.ALPHA).apply {
        configureSpring(200f)
        animateTo(1f)
        awaitSettled()
    }
}

/**
 * Calls [block] with the view, its window insets and the padding and margins it had when the
 * listener was set, on every insets change.
 */
fun View.setInsetListener(block: (view: View, insets: WindowInsets, padding: Rect, margin: Rect) -> Unit) {
    val padding = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
    val margin = (layoutParams as? ViewGroup.MarginLayoutParams)
        ?.let { Rect(it.leftMargin, it.topMargin, it.rightMargin, it.bottomMargin) } ?: Rect()
    setOnApplyWindowInsetsListener { view, insets ->
        block(view, insets, padding, margin)
        insets
    }
    if (isAttachedToWindow) requestApplyInsets()
    else addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            v.requestApplyInsets()
        }
        override fun onViewDetachedFromWindow(v: View) {}
    })
}

/** Dimensions of the app's layouts in pixels. */
class Dimens(private val context: Context) {
    val spacing = Spacing()

    inner class Spacing {
        /** Extra space above content below the status bar. */
        val topInset: Int get() = context.resources.getDimensionPixelSize(R.dimen.onboard_spacing_top_inset)
    }

    companion object {
        /** Pixels per dp. */
        fun dp(context: Context): Float = context.resources.displayMetrics.density
    }
}

val View.dimensions: Dimens get() = Dimens(context)

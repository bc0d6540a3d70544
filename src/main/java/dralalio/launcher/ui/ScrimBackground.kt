package dralalio.launcher.ui

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity

/** Scrims: a colour fading out from one edge. */
object ScrimBackground {
    /**
     * A gradient of [steps] stops from [color] at the [gravity] edge to transparent, eased so it
     * fades out softly.
     */
    fun create(color: Int, steps: Int, gravity: Int): Drawable {
        val count = steps.coerceAtLeast(2)
        val alpha = Color.alpha(color)
        val colors = IntArray(count) { i ->
            val f = 1f - i / (count - 1f)
            Color.argb((alpha * f * f).toInt(), Color.red(color), Color.green(color), Color.blue(color))
        }
        val orientation = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.LEFT -> GradientDrawable.Orientation.LEFT_RIGHT
            Gravity.RIGHT -> GradientDrawable.Orientation.RIGHT_LEFT
            else -> if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) {
                GradientDrawable.Orientation.BOTTOM_TOP
            } else {
                GradientDrawable.Orientation.TOP_BOTTOM
            }
        }
        return GradientDrawable(orientation, colors)
    }
}

package app.launcher.model

import android.content.Context

/** Dimension resources in pixels. */
object Dimensions {
    fun pixelSize(context: Context, res: Int): Int = context.resources.getDimensionPixelSize(res)
}

/*
 * Wraps a bitmap as a Drawable that stretches it over its bounds with filtering on, and reports
 * the bitmap's pixel size as its intrinsic size.
 */
package common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** A rendered icon: draws its bitmap scaled to its bounds. */
class BitmapIconDrawable(private val bitmap: Bitmap) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    fun getBitmap(): Bitmap = bitmap

    override fun draw(canvas: Canvas) {
        // A null source rect takes the whole bitmap, so a 48×48 bitmap in 96×96 bounds draws at
        // double size.
        canvas.drawBitmap(bitmap, null, bounds, paint)
    }

    override fun getIntrinsicWidth() = bitmap.width

    override fun getIntrinsicHeight() = bitmap.height

    override fun setAlpha(alpha: Int) {
        // Alpha and colour filter live on the paint, and invalidateSelf redraws with them.
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

/*
 * Loads an image from a content URI as a rounded drawable, decoding it at a reduced size so its
 * longer side comes out near 480 pixels. The stream is opened twice: first to read only the image
 * dimensions, then to decode the pixels with a power-of-two sample size chosen from those
 * dimensions. The result gets a small corner radius from CornerHelper, and null comes back when
 * the stream cannot be opened or the dimensions cannot be read.
 */
package dralalio.launcher.notification

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import dralalio.launcher.R
import java.io.IOException
import kotlin.math.max
import model.CornerHelper

object BitmapLoader {
    @Throws(IOException::class)
    private fun loadBounds(uri: Uri, context: Context): BitmapFactory.Options? {
        // Returns null when the resolver gives no stream; the decoded options carry only outWidth
        // and outHeight, which stay -1 if the data cannot be parsed.
        val input = context.contentResolver.openInputStream(uri)
        return if (input != null) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(input, null, options)
            input.close()
            options
        } else null
    }
    /**
     * Rounds the factor down to a power of two, with a minimum of 1: 4.17 floors to 4 and stays 4,
     * 2.9 becomes 2, and 0.5 floors to 0, which the max lifts to 1.
     */
    private fun sampleSize(factor: Double): Int { return Math.max(1, Integer.highestOneBit(kotlin.math.floor(factor).toInt())) }
    @Throws(IOException::class)
    fun loadDrawable(uri: Uri, context: Context): Drawable? {
        val bounds = loadBounds(uri, context)
        if (bounds != null && bounds.outWidth != -1 && bounds.outHeight != -1) {
            var scale = 1.0
            val max = max(bounds.outWidth, bounds.outHeight)
            if (max > 480) {
                // For a 2000x1500 image the scale is 2000/480 ≈ 4.17, giving inSampleSize 4 and a
                // 500x375 bitmap; rounding down means the result can stay somewhat above 480.
                scale = max / 480.toDouble()
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = sampleSize(scale)
            // A fresh stream is needed because the bounds pass consumed and closed the first one.
            val input = context.contentResolver.openInputStream(uri)
            if (input != null) {
                val bitmap = BitmapFactory.decodeStream(input, null, options)
                input.close()
                val drawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)

                drawable.cornerRadius = CornerHelper.getCornerRadius(context, R.dimen.corner_radius_small)
                return drawable
            }
        }
        return null
    }
}

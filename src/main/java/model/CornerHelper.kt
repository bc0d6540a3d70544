package model

import android.content.Context

/** Corner radii of the launcher's rounded pictures. */
object CornerHelper {
    fun getCornerRadius(context: Context, dimenRes: Int): Float = context.resources.getDimension(dimenRes)
}

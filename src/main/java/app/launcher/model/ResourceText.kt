/*
 * Fills a two-argument format resource; each message defaults to its resource's text, or to an
 * empty string when that id is 0.
 */
package app.launcher.model

import android.content.Context

fun formatString(
    context: Context, formatResId: Int,
    defaultResId1: Int = 0,
    defaultResId2: Int = 0,
    message1: CharSequence = if (defaultResId1 != 0) context.getString(defaultResId1) else "",
    message2: CharSequence = if (defaultResId2 != 0) context.getString(defaultResId2) else ""
): String {
    return context.getString(formatResId, message1, message2)
}

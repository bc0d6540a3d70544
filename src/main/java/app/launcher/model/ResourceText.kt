package app.launcher.model

import android.content.Context

fun formatString(
    context: Context, formatResId: Int,
    defaultResId1: Int = 0,
    defaultResId2: Int = 0,
    message1: CharSequence = context.getString(defaultResId1),
    message2: CharSequence = context.getString(defaultResId2)
): String {
    return context.getString(formatResId, message1, message2)
}

package dralalio.launcher.notification

import android.content.Context
import dralalio.launcher.R

/** What the history dump needs: the context and the notification center it reports through. */
class NotificationDialogFactory(val center: NotificationCenter) {
    val context: Context get() = center.context
}

/** One history entry: a notification's title, channel, category and the app (sender) it came from. */
data class HistoryEntry(val title: String, val channel: String?, val category: String?, val sender: String)

/** The label of a notification category in the history, e.g. "[msg]"; [upperCase] capitalises it. */
class HistoryLabel(context: Context, category: String?, upperCase: Boolean) {
    val title: String = (category ?: context.getString(R.string.notification_history_no_category))
        .let { if (upperCase) it.uppercase() else it }
        .let { "[$it]" }
}

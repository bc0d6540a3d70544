/*
 * Builds a text report of the notification history and shows it in a dialog. The code visits
 * entries one at a time, resolving each entry's status label on Dispatchers.Default. Each line
 * pairs a category title from HistoryLabel with that label and the sender. The status label is the
 * matching record's style type, or the entry's own title when no record is found.
 */
package dralalio.launcher.notification

import dralalio.launcher.dialog.DialogManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.NotificationHistory
import model.HistoryKeyProvider

class DumpHistoryCoroutine(private val factory: NotificationDialogFactory) {
    suspend fun invokeSuspend(scope: CoroutineScope) {
        val context = factory.context
        val keyProvider = factory.center.historyModel.keyProvider
        val result = NotificationHistory.getHistory()
        val builder = StringBuilder()
        // Entries are handled strictly in order because each withContext call suspends until its
        // label is ready, so the report keeps the history order.
        for (item in result) {
            // the label lookup runs on a background dispatcher
            val statusLabel = withContext(Dispatchers.Default) {
                StatusLabelCoroutine(item, this@DumpHistoryCoroutine, builder, keyProvider).invokeSuspend()
            }
            val prefix = HistoryLabel(context, item.category, false).title
            // Each entry becomes "title label - sender" followed by a blank line.
            builder.append(prefix).append(" ").append(statusLabel).append(" - ").append(item.sender).append("\n\n")
        }
        // An empty history still opens the dialog, with empty text.
        factory.center.dialogManager.show { builder.toString() }
    }

    /**
     * Resolves one entry's status label by turning its title and channel into a record key.
     */
    class StatusLabelCoroutine(
        private val notification: HistoryEntry,
        private val owner: DumpHistoryCoroutine,
        private val builder: StringBuilder,
        private val keyProvider: Any?
    ) {
        suspend fun invokeSuspend(): String {
            // Throws if keyProvider is not a HistoryKeyProvider, including when it is null.
            val key = (keyProvider as HistoryKeyProvider).getKey(notification.title, notification.channel)
            val record = NotificationHistory.getRecord(key)
            // Falls back to the notification's own title when no record matches the key.
            return record?.styleType ?: notification.title
        }
    }
}

package dralalio.launcher.notification

import dralalio.launcher.dialog.DialogManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.NotificationHistory
import model.TitleProvider

class DumpHistoryCoroutine(private val factory: NotificationDialogFactory) {
    /**
     * Entries are built one at a time, each waiting for its label lookup, so the dialog keeps
     * history order.
     */
    suspend fun invokeSuspend(scope: CoroutineScope) {
        val app = factory.context
        val deepMode = factory.launcher.viewModel.quietCategories
        val result = NotificationHistory.getHistory()
        val builder = StringBuilder()
        for (item in result) {
            // the label lookup runs on a background dispatcher
            val statusLabel = withContext(Dispatchers.Default) {
                ReplyLabelCoroutine(item, this@DumpHistoryCoroutine, builder, deepMode).invokeSuspend()
            }
            val prefix = HistoryLabel(app, item.category, false).title
            // Each entry ends with a blank line to separate it from the next.
            builder.append(prefix).append(" ").append(statusLabel).append(" - ").append(item.sender).append("\n\n")
        }
        // Shown once, after all entries are appended. An empty history gives empty dialog text.
        factory.launcher.dialogManager.show { builder.toString() }
    }

    class ReplyLabelCoroutine(
        private val notification: IconRenderer,
        private val owner: DumpHistoryCoroutine,
        private val builder: StringBuilder,
        private val list: Any?
    ) {
        suspend fun invokeSuspend(): String {
            // Throws if quietCategories is not a TitleProvider, including when it is null.
            val key = (list as TitleProvider).getTitle(notification.title, notification.channel)
            val statusBarNotification = NotificationHistory.getStatusBarNotification(key)
            // Falls back to the notification's own title when no status-bar notification matches
            // the key.
            return statusBarNotification?.styleType ?: notification.title
        }
    }
}

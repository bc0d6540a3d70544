/*
 * Sends a typed reply through a notification action's RemoteInput and remembers the text as the
 * last reply. The reply goes into a bundle under the input's result key and is attached to a new
 * intent. The pending intent is then fired with that intent as its fill-in.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Intent
import android.os.Bundle
import dralalio.launcher.core.AppContainer
import model.ErrorLogger

class ReplyAction(
    val item: NotificationItem,
    val notificationAction: NotificationAction,
    val action: Notification.Action,
    private val pendingIntent: PendingIntent,
    private val remoteInput: RemoteInput,
    val choices: List<CharSequence>
) {
    fun sendReply(container: AppContainer, sequence: CharSequence) {
        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val bundle = Bundle()
        bundle.putString(remoteInput.resultKey, sequence.toString())
        // Attaches the bundle's entries as RemoteInput results for every input of the action,
        // matched by result key.
        RemoteInput.addResultsToIntent(action.remoteInputs, intent, bundle)
        try { pendingIntent.send(container.context, 0, intent) }
        catch (e: PendingIntent.CanceledException) { ErrorLogger.log(container.context) }
        // Recorded even when the send was cancelled and only logged.
        container.notifications.lastReply = sequence.toString()
    }
}

package dralalio.launcher.notification

import android.app.Notification
import android.content.pm.PackageManager
import android.os.Bundle

/** The texts a notification shows, read from its extras. */
class ViewModel(private val item: NotificationItem) {

    /** The line above the title (conversation title or sub text) and the notification's id. */
    class Title(private val text: CharSequence?, private val id: Long) {
        fun getText(): CharSequence? = text
        fun hasId(id: Long): Boolean = this.id == id
    }

    private val extras: Bundle get() = item.extras

    private val appLabel: CharSequence by lazy {
        val pm = item.context.packageManager
        try {
            pm.getApplicationLabel(pm.getApplicationInfo(item.source.packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            item.source.packageName
        }
    }

    fun getTitle(): Title? = Title(
        extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE) ?: extras.getCharSequence(Notification.EXTRA_SUB_TEXT),
        item.statusBarNotification.id.toLong()
    )

    /** The name of the posting app. */
    fun getHeader(): CharSequence? = appLabel

    fun getAnnouncementText(): CharSequence? =
        extras.getCharSequence(Notification.EXTRA_TITLE_BIG) ?: extras.getCharSequence(Notification.EXTRA_TITLE)

    /** The newest message of a messaging notification, else the big text, else the text. */
    fun getText(): CharSequence =
        lastMessage()?.getCharSequence(MESSAGE_TEXT)
            ?: extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
            ?: extras.getCharSequence(Notification.EXTRA_TEXT)
            ?: ""

    /** The bundle of the newest message, or null when the notification holds none. */
    fun lastMessage(): Bundle? =
        extras.getParcelableArray(Notification.EXTRA_MESSAGES)?.lastOrNull { it is Bundle } as Bundle?

    companion object {
        const val MESSAGE_TEXT = "text"
        const val MESSAGE_SENDER_PERSON = "sender_person"
    }
}

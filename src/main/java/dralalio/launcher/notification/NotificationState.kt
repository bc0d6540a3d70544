package dralalio.launcher.notification

import android.app.Person
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * What one NotificationItem shows, loaded once per item: texts, icons, actions and the reply.
 * The colour fields are filled in by NotificationItem when it binds.
 */
class NotificationState(item: NotificationItem) {
    private val context = item.context

    val title: CharSequence? = item.viewModel.getAnnouncementText()
    val text: CharSequence = item.viewModel.getText()
    val largeIcon: Drawable? = runCatching { item.loadLargeIcon() }.getOrNull()
    val smallIcon: Drawable? = runCatching { item.notification.smallIcon?.loadDrawable(context) }.getOrNull()
    /** The sender of the newest message, when it has a picture. */
    val avatar: Drawable? = runCatching {
        item.viewModel.lastMessage()?.getParcelable<Person>(ViewModel.MESSAGE_SENDER_PERSON)?.icon?.loadDrawable(context)
    }.getOrNull()
    /** The notification's own actions, then the extra ones the item carries. */
    val actions: List<NotificationAction> =
        item.notification.actions.orEmpty().map { NotificationAction.fromAction(it, context) } + item.actions
    /** The inline reply, when an action takes free-form input. */
    val reply: ReplyChip? = ReplyChip.find(item)
    val actionsLoaded = AtomicBoolean(false)

    /** The darkness the colours below were computed for; null until the first bind. */
    var isDark: Boolean? = null
    var iconColor: Int = 0
    val defaultBackground: ColorStateList =
        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.notification_chip_background))
    var background: ColorStateList? = defaultBackground
    var tintedAvatar: Drawable? = null
}

package dralalio.launcher.util

import android.app.Notification
import android.content.Context
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The ranking a notification was shown with (its channel selection). Values are copied, because
 * the listener reuses one Ranking object.
 * Two selections are equal when every copied value matches (actions compared by title).
 */
class RankingInfo(
    val key: String,
    val id: String?,
    /** The channel's importance, NotificationManager.IMPORTANCE_MIN (1) to IMPORTANCE_HIGH (4). */
    val priority: Int,
    /** Passes the current do-not-disturb filter. */
    val isVisible: Boolean,
    /** The posting app is suspended. */
    val isHidden: Boolean,
    val canShowBadge: Boolean,
    /** Smart actions and smart replies the system suggested. */
    val actionsList: List<Notification.Action>,
    val choicesList: List<CharSequence>,
) {
    constructor(sbn: StatusBarNotification, ranking: NotificationListenerService.Ranking) : this(
        key = sbn.key,
        id = ranking.channel?.id,
        priority = ranking.importance,
        isVisible = ranking.matchesInterruptionFilter(),
        isHidden = ranking.isSuspended,
        canShowBadge = ranking.canShowBadge(),
        actionsList = ranking.smartActions.orEmpty().toList(),
        choicesList = ranking.smartReplies.orEmpty().toList(),
    )

    /** The first suggested action, if any. */
    val action: Notification.Action? get() = actionsList.firstOrNull()

    private fun contentKey(): List<Any?> = listOf(
        key, id, priority, isVisible, isHidden, canShowBadge,
        actionsList.map { it.title?.toString() }, choicesList.map { it.toString() }
    )

    override fun equals(other: Any?): Boolean =
        this === other || other is RankingInfo && contentKey() == other.contentKey()

    override fun hashCode(): Int = contentKey().hashCode()

    companion object {
        private val listeners = CopyOnWriteArraySet<(Context) -> Unit>()

        fun addChangeListener(listener: (Context) -> Unit) {
            listeners.add(listener)
        }

        fun removeChangeListener(listener: (Context) -> Unit) {
            listeners.remove(listener)
        }

        /** Tells every listener that what selections are drawn with (fonts, colours) changed. */
        fun notifyChanged(context: Context) {
            listeners.forEach { it(context) }
        }
    }
}

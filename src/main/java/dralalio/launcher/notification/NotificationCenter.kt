package dralalio.launcher.notification

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.service.notification.NotificationListenerService
import androidx.core.app.NotificationManagerCompat
import app.launcher.model.ItemDescriptor
import app.launcher.model.ReplyDialog
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.LauncherComponents
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.RankingInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import model.NotificationHistory
import model.HistoryKeyProvider

/**
 * The app's side of notifications: the callbacks the NotificationListener reports to while the
 * home screen listens, dismissal, replies (also through the reply dialog of the resumed home
 * activity) and the history dump. Reached from the container as notifications and notificationHub().
 */
class NotificationCenter(private val model: LauncherComponents) : NotificationHub(),
    NotificationListener.ListenerCallbacks {

    /** Where the history dump finds its HistoryKeyProvider. */
    class HistoryModel {
        var keyProvider: HistoryKeyProvider? = NotificationHistory
    }

    /** What the empty state of the notification list says. */
    inner class NotificationsState {
        /** Notification access is granted to the app. */
        fun isEnabled(): Boolean = NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)

        /** The listener is connected, so notifications can be swiped away. */
        fun isDraggable(): Boolean = NotificationListener.instance != null

        /** The empty state was shown: ask the system to bind a listener that has access but is not connected. */
        fun notifyEmptyStateViewBound() {
            if (isEnabled() && !isDraggable()) {
                NotificationListenerService.requestRebind(NotificationListener.componentName(context))
            }
        }
    }

    internal val container: AppContainer get() = model as AppContainer
    val context: Context get() = model.context
    val dialogManager get() = container.dialogManager
    val historyModel = HistoryModel()

    /** The connected listener's store (an empty one before it connects). */
    var storage = NotificationStore()
        private set

    /** The last reply text sent. */
    var lastReply: String? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var homeActivity: HomeActivity? = null
    private val selectionListener: (Context) -> Unit = { storage.getGroups().forEach { notifyChanged(it.descriptor) } }

    init {
        (model.context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (activity is HomeActivity) homeActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                if (activity === homeActivity) homeActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun getNotificationsState() = NotificationsState()

    override fun onActiveChanged(active: Boolean) {
        if (active) {
            RankingInfo.addChangeListener(selectionListener)
            NotificationListener.instance?.let { storage = it.store }
            NotificationListener.attach(this)
        } else {
            RankingInfo.removeChangeListener(selectionListener)
            NotificationListener.release()
        }
    }

    /** Cancels the item through the connected listener; false when none is connected. */
    fun dismiss(item: NotificationItem): Boolean = NotificationListener.instance?.dismiss(item) ?: false

    fun sendReply(reply: ReplyChip?, text: CharSequence) {
        reply ?: return
        reply.send(container, text)
    }

    /** Opens [reply] in the resumed home activity's reply dialog; false when none is resumed. */
    fun openReplyDialog(reply: ReplyChip): Boolean {
        val activity = homeActivity ?: return false
        ReplyDialog(container, activity).open(this, reply)
        return true
    }

    /** Shows the notification history in a dialog. */
    fun dumpHistory() = scope.launch {
        DumpHistoryCoroutine(NotificationDialogFactory(this@NotificationCenter)).invokeSuspend(this)
    }

    override fun onStoreReady(store: NotificationStore) {
        storage = store
    }

    override fun onGroupChanged(descriptor: ItemDescriptor, group: NotificationStore.Group?) {
        if (group == null) {
            setDot(descriptor, false)
        } else if (!setDot(descriptor, NotificationListener.instance?.dots?.hasDot(descriptor) == true)) {
            notifyChanged(descriptor)
        }
    }

    override fun onDotChanged(descriptor: ItemDescriptor, visible: Boolean) {
        setDot(descriptor, visible && storage.getGroup(descriptor) != null)
    }

    override fun onMediaChanged(info: MediaTracker.MediaInfo?) {
        container.kustom.sendMediaPlayerState(info?.isPlaying() == true)
        notifyMedia(info)
    }

    override fun onItemsUpdated(items: List<NotificationItem>) {
        items.map { it.source.descriptor }.distinct().forEach { notifyChanged(it) }
    }
}

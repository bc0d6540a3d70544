/*
 * Tracks the system's notifications and turns them into launcher dots. Posted and removed
 * notifications are gathered on the main thread into one pending batch of a single kind, keyed by
 * notification key, and flushed 250 ms later into NotificationStore and DotsController. A batch of
 * the other kind flushes the current one first, so the order of posts and removals is kept. The
 * companion holds the live instance and the ListenerCallbacks; either may arrive first, and
 * attachCallbacks runs once both exist. Ranking updates, priority updates and the dots preference
 * either rebuild or patch the stored items.
 */
package dralalio.launcher.notification

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.launcher.model.AppUtils
import app.launcher.model.ItemDescriptor
import common.LauncherFlags
import dralalio.launcher.util.DeviceFlags
import dralalio.launcher.util.RankingInfo
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationListener : NotificationListenerService(), MediaSessionManager.OnActiveSessionsChangedListener, SharedPreferences.OnSharedPreferenceChangeListener  {
    enum class PendingState {
        POSTED,
        REMOVED,
    }

    companion object {
        var instance: NotificationListener? = null
        var callbacks: ListenerCallbacks? = null

        fun currentInstance(): NotificationListener? = instance

        fun componentName(context: Context): ComponentName {
            return ComponentName(context, NotificationListener::class.java)
        }

        /**
         * Returns true only when the map holds a ranking for the key; getRanking fills the passed
         * ranking object, which callers then read.
         */
        fun isRankingMatch(notification: StatusBarNotification, rankingMap: NotificationListenerService.RankingMap?, ranking: NotificationListenerService.Ranking): Boolean {
            if (rankingMap != null) {
                return rankingMap.getRanking(notification.key, ranking)
            }
            return false
        }

        /**
         * The callbacks are kept even with no live instance, and onListenerConnected attaches them
         * when the service connects.
         */
        fun attach(cb: ListenerCallbacks) {
            callbacks = cb
            instance?.attachCallbacks(cb)
        }

        fun release() {
            callbacks = null
            instance?.clearCallbacks()
        }
    }

    val handler = Handler(Looper.getMainLooper())
    val store = NotificationStore()
    lateinit var dots: DotsController
    lateinit var prefs: SharedPreferences
    private lateinit var filter: ItemFilter
    private lateinit var appContext: Context
    private val descriptor = ItemDescriptor()
    private var dotsEnabled = true
    /**
     * Set by a ranking update and cleared once applyRanking has run with a non-null map, so an
     * update that arrives with no callbacks still waits for attachCallbacks.
     */
    private var rankingPending = false
    private var connected = false
    private var rankingMap: NotificationListenerService.RankingMap? = null
    /**
     * Keyed by notification key, so a key posted twice within one batch keeps only its latest
     * StatusBarNotification.
     */
    private val pendingNotifications: MutableMap<String, StatusBarNotification> = mutableMapOf()
    private var pendingState: PendingState? = null
    /**
     * Reused as the out-parameter for every getRanking call, so its contents are valid only right
     * after such a call.
     */
    private var ranking = NotificationListenerService.Ranking()
    private val pendingUpdates: MutableList<NotificationItem> = mutableListOf()
    /**
     * Drains the current batch. Nothing is shown or hidden while disconnected, but the batch is
     * still cleared. The null branch is reached only if the runnable runs with no batch pending;
     * flushPending returns early in that case.
     */
    private val flushRunnable = Runnable {
        when (pendingState) {
            PendingState.POSTED -> {
                pendingNotifications.values.forEach { sbn ->
                    if (isRankingMatch(sbn, rankingMap, ranking)) {
                        val item = NotificationItem(appContext, sbn, RankingInfo(sbn, ranking))
                        if (connected) {
                            showDot(item)
                        }
                    }
                }
            }
            PendingState.REMOVED -> {
                pendingNotifications.values.forEach { sbn ->
                    if (connected) {
                        findItem(sbn)?.let {
                            hideDot(it)
                        }
                    }
                }
            }
            null -> throw SwitchCaseException(null)
        }

        pendingNotifications.clear()
        pendingState = null
    }

    private fun dispatchTask(cb: () -> Unit) {
        // Work from other threads is posted to the main-looper handler, so the pending batch and
        // the store are touched from one thread.
        if (DeviceFlags.isMainThread) {
            cb.invoke()
        } else {
            handler.post { cb.invoke() }
        }
    }

    private fun showDot(item: NotificationItem) {
        if (!dotsEnabled) return
        // The filter is checked only when showing a dot; hideDot removes an item whatever the
        // filter says.
        if (filter.shouldSkip(item)) return
        store.add(item)
        dots.setDotVisible(item, true)
    }

    private fun hideDot(item: NotificationItem) {
        if (!dotsEnabled) return
        store.remove(item)
        dots.setDotVisible(item, false)
    }

    private fun handleRemoved(sbn: StatusBarNotification?, priority: Int?) {
        if (sbn == null) return
        dispatchTask {
            // A pending posted batch is flushed first, so this removal cannot be applied before an
            // earlier post of the same key.
            if (pendingState == PendingState.POSTED) {
                flushPending()
            }
            if (priority != null) {
                recordPriority(sbn, priority)
            }
            // Only the first entry of a batch schedules the flush; later entries within 250 ms
            // join it.
            if (pendingNotifications.isEmpty()) {
                pendingState = PendingState.REMOVED
                handler.postDelayed(flushRunnable, 250L)
            }
            pendingNotifications[sbn.key] = sbn
        }
    }

    private fun handlePosted(sbn: StatusBarNotification?, rankingMap: NotificationListenerService.RankingMap?) {
        if (sbn == null) return
        dispatchTask {
            enqueueNotification(sbn, rankingMap)
        }
    }

    private fun recordPriority(sbn: StatusBarNotification, priority: Int) {
        // The item's priority and timestamp are updated and queued. The queue is delivered at once
        // when callbacks exist, and otherwise held until attachCallbacks.
        if (!LauncherFlags.isEnabled()) return
        val item = findItem(sbn) ?: return
        item.onPriority(priority)
        item.onTimestamp(System.currentTimeMillis())
        pendingUpdates.add(item)
        if (callbacks != null) deliverPendingUpdates(callbacks ?: return)
    }

    private fun flushPending() {
        if (pendingState == null) return
        handler.removeCallbacks(flushRunnable)
        flushRunnable.run()
    }

    private fun deliverPendingUpdates(cb: ListenerCallbacks) {
        cb.onItemsUpdated(ArrayList(pendingUpdates))
        pendingUpdates.clear()
    }

    // Returns the group's summary when the given item is the only non-summary item of its group.
    private fun findSummary(entry: NotificationItem): NotificationItem? {
        val group = store.getGroup(entry.source.descriptor) ?: return null
        if (group.items.size == 1) return null
        var summary: NotificationItem? = null
        group.items.forEach { item ->
            if (entry.getGroup() == item.getGroup()) {
                if (item.isGroupSummary) {
                    if (summary == null) {
                        summary = item
                    }
                } else if (entry != item) return null
            }
        }
        return summary
    }

    private fun findItem(sbn: StatusBarNotification): NotificationItem? {
        // Reuses the shared descriptor field to look up the group, so this relies on running on
        // the dispatch thread. The precomputed hash lets hasSameKey compare cheaply.
        descriptor.update(sbn)
        val group = store.getGroup(descriptor) ?: return null
        val key = sbn.key
        val keyHash = key.hashCode()
        return group.items.firstOrNull { it.hasSameKey(key, keyHash) }
    }

    // Notifications are collected and flushed together after a short delay.
    private fun enqueueNotification(sbn: StatusBarNotification, map: NotificationListenerService.RankingMap?) {
        // A null map keeps the last known map, so a post without a map is still ranked against
        // earlier data.
        if (map != null) rankingMap = map
        if (pendingState == PendingState.REMOVED) {
            flushPending()
        }
        if (pendingNotifications.isEmpty()) {
            pendingState = PendingState.POSTED
            handler.postDelayed(flushRunnable, 250L)
        }
        pendingNotifications[sbn.key] = sbn
    }

    private fun clearCallbacks() {
        store.setCallbacks(null)
        dots.setCallbacks(null)
    }

    private fun attachCallbacks(cb: ListenerCallbacks) {
        store.setCallbacks(cb)
        dots.setCallbacks(cb)
        applyRanking()
        if (pendingUpdates.isNotEmpty()) {
            deliverPendingUpdates(cb)
        }
    }

    private fun applyRanking() {
        // Any batch is flushed first so that newly posted items are in the store. A stored item is
        // rebuilt and shown again only when the map has a ranking for it and its channel differs
        // from the new RankingInfo.
        if (rankingPending && dotsEnabled) {
            flushPending()
            rankingMap?.let { rm ->
                store.getGroups().flatMap { group ->
                    group.items.mapNotNull {
                        if (rm.getRanking(it.key, ranking) && it.channel != RankingInfo(it.statusBarNotification, ranking)) {
                            NotificationItem(it, RankingInfo(it.statusBarNotification, ranking))
                        } else {
                            null
                        }
                    }
                }.forEach {
                    showDot(it)
                }
                rankingPending = false
            }
        }
    }

    private fun refreshAll() {
        flushPending()
        // The store is emptied before the dots check, so turning dots off leaves it empty.
        // Otherwise every active notification is queued again as one posted batch.
        store.clear()
        if (!dotsEnabled) return
        getActiveNotificationsSafely()?.let { notifications ->
            val currentRanking = getCurrentRanking()
            notifications.forEach {
                enqueueNotification(it, currentRanking)
            }
        }
    }

    private fun getActiveNotificationsSafely(): Array<StatusBarNotification>? {
        return try {
            getActiveNotifications()
        } catch (_: SecurityException) {
            return null
        } catch (_: OutOfMemoryError) {
            return null
        } catch (error: Exception) {
            AppUtils.reportError(error)
            return null
        }
    }


    fun mediaTracker(): MediaTracker = dots.mediaTracker

    fun matchesRanking(sbn: StatusBarNotification, ranking: NotificationListenerService.Ranking): Boolean {
        return isRankingMatch(sbn, getCurrentRanking(), ranking)
    }

    fun dismiss(item: NotificationItem): Boolean {
        // A pending batch is flushed first so that findSummary sees the current group.
        flushPending()
        try {
            // When the item is the last child of its group, the group's summary is cancelled too.
            if (!item.isGroupSummary && item.getGroup() != null) {
                val summary = findSummary(item)
                if (summary != null) {
                    cancelNotification(summary.key)
                }
            }
            cancelNotification(item.key)
        } catch (error: Exception) {
            hideDot(item)
            AppUtils.reportError(error)
        }
        return true
    }

    suspend fun addCustomSmartActions(target: ItemDescriptor) {
        val group = store.getGroup(target) ?: return
        // The list is copied before the switch to Dispatchers.Default, so the background work does
        // not read the live group.
        val items = ArrayList(group.items ?: return)
        val expanded = withContext(Dispatchers.Default) {
            val expandedItems = mutableListOf<NotificationItem>()
            for (it in items) {
                it.withSmartActions()?.let { item -> expandedItems.add(item) }
            }
            expandedItems
        }
        if (expanded.isEmpty()) return
        // The store may have changed while suspended, so only expanded items that the group still
        // contains are stored and shown.
        val current = store.getGroup(target)?.items ?: return
        if (!dotsEnabled) return
        expanded.forEach { item ->
            if (current.contains(item)) {
                store.add(item)
                dots.setDotVisible(item, true)
            }
        }
    }

    override fun onActiveSessionsChanged(sessions: MutableList<MediaController>?) {
        dispatchTask {
            flushPending()
            dots.onSessionsChanged(sessions ?: emptyList())
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Setup runs through dispatchTask, and the lateinit fields (dots, prefs, filter,
        // appContext) are unset until it runs. Dots default to off when the preference is absent.
        dispatchTask {
            appContext = applicationContext
            prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            prefs.registerOnSharedPreferenceChangeListener(this)
            dotsEnabled = prefs.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
            dots = DotsController(this)
            filter = ItemFilter(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dispatchTask {
            prefs.unregisterOnSharedPreferenceChangeListener(this)
            filter.reset()
        }
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        dispatchTask {
            // The instance is published before refreshAll, and the store goes to the callbacks
            // before they are attached.
            instance = this
            connected = true
            dots.onConnected()
            refreshAll()
            callbacks?.let { cb ->
                cb.onStoreReady(store)
                attachCallbacks(cb)
            }
        }
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        dispatchTask {
            // A pending batch is flushed while still connected; after that the store is cleared
            // and no dots are shown until reconnect.
            flushPending()
            instance = null
            connected = false
            store.clear()
            dots.onDisconnected()
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) = handlePosted(sbn, null)

    override fun onNotificationPosted(sbn: StatusBarNotification, rankingMap: NotificationListenerService.RankingMap?) = handlePosted(sbn, rankingMap)

    override fun onNotificationRankingUpdate(rankingMap: NotificationListenerService.RankingMap?) {
        super.onNotificationRankingUpdate(rankingMap)
        // A null map is ignored. Without callbacks the update stays pending until attachCallbacks
        // calls applyRanking.
        rankingMap ?: return
        dispatchTask {
            this.rankingMap = rankingMap
            rankingPending = true
            if (callbacks != null) applyRanking()
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) = handleRemoved(sbn, null)

    /**
     * No priority is passed from this overload, so recordPriority is skipped for it.
     */
    override fun onNotificationRemoved(sbn: StatusBarNotification, rankingMap: NotificationListenerService.RankingMap?) = handleRemoved(sbn, null)

    override fun onNotificationRemoved(sbn: StatusBarNotification, rankingMap: NotificationListenerService.RankingMap?, priority: Int) = handleRemoved(sbn, priority)

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "dralalio.launcher.key.NOTIFICATION_DOTS") {
            // The value is reread from the prefs field, not the sharedPreferences argument, and
            // refreshAll rebuilds the store under the new setting.
            dotsEnabled = prefs.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
            refreshAll()
        }
    }

    /**
     * Adds batch item updates and the store handoff on connect to the store and dots callbacks.
     */
    interface ListenerCallbacks : NotificationStore.Callbacks, DotsController.Callbacks {
        fun onItemsUpdated(items: List<NotificationItem>)
        fun onStoreReady(store: NotificationStore)
    }
}

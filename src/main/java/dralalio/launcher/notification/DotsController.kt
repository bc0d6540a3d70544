package dralalio.launcher.notification

import android.media.session.MediaController
import android.media.session.MediaSessionManager
import app.launcher.model.ItemDescriptor

/**
 * Which apps show a notification dot (an app has one while any of its notifications is dotted),
 * and the media sessions, tracked while the listener is connected.
 */
class DotsController(private val listener: NotificationListener) {

    interface Callbacks {
        fun onDotChanged(descriptor: ItemDescriptor, visible: Boolean)
        fun onMediaChanged(info: MediaTracker.MediaInfo?)
    }

    private val dotted = HashMap<ItemDescriptor, MutableSet<String>>()
    private var callbacks: Callbacks? = null
    val mediaTracker = MediaTracker(listener) { info -> callbacks?.onMediaChanged(info) }

    /** Hands the current dots and media to new callbacks. */
    fun setCallbacks(cb: Callbacks?) {
        callbacks = cb
        cb ?: return
        dotted.keys.forEach { cb.onDotChanged(it, true) }
        cb.onMediaChanged(mediaTracker.currentMedia())
    }

    fun hasDot(descriptor: ItemDescriptor): Boolean = dotted.containsKey(descriptor)

    fun setDotVisible(item: NotificationItem, visible: Boolean) {
        val app = item.source.descriptor
        val keys = dotted[app]
        if (visible) {
            val set = keys ?: HashSet<String>().also { dotted[app] = it }
            if (set.add(item.key) && set.size == 1) callbacks?.onDotChanged(app, true)
        } else if (keys != null && keys.remove(item.key) && keys.isEmpty()) {
            dotted.remove(app)
            callbacks?.onDotChanged(app, false)
        }
    }

    fun onSessionsChanged(sessions: List<MediaController>) {
        mediaTracker.setSessions(sessions)
    }

    /** Starts following media sessions, which the listener's notification access allows. */
    fun onConnected() {
        val manager = listener.getSystemService(MediaSessionManager::class.java) ?: return
        val component = NotificationListener.componentName(listener)
        try {
            manager.addOnActiveSessionsChangedListener(listener, component)
            onSessionsChanged(manager.getActiveSessions(component))
        } catch (e: SecurityException) {
            // Access was withdrawn meanwhile; dots still work without media.
        }
    }

    /** Stops following sessions and hides every dot. */
    fun onDisconnected() {
        listener.getSystemService(MediaSessionManager::class.java)?.removeOnActiveSessionsChangedListener(listener)
        val apps = ArrayList(dotted.keys)
        dotted.clear()
        apps.forEach { callbacks?.onDotChanged(it, false) }
        mediaTracker.clear()
    }
}

package dralalio.launcher.notification

import app.launcher.model.ItemDescriptor
import dralalio.launcher.core.AppContainer
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the home screen listens to: which apps show a notification dot, notification changes per
 * app and the current media. Rows handed to [decorate] that are [Decoratable] get their dot.
 */
open class NotificationHub {

    interface Listener {
        /** The app's notifications changed; [isRemoval] when its dot went away. */
        fun onItemStateChanged(item: ItemDescriptor, isRemoval: Boolean)

        fun onMediaChanged(info: MediaTracker.MediaInfo?)
    }

    /** A row that shows the dot of one app. */
    interface Decoratable {
        val dotDescriptor: ItemDescriptor?
        fun setDotVisible(visible: Boolean)
    }

    protected val listeners = CopyOnWriteArrayList<Listener>()
    private val dots = HashSet<ItemDescriptor>()
    private val decorated = WeakHashMap<Decoratable, Unit>()

    /** The first listener activates the hub (see [onActiveChanged]). */
    fun addListener(listener: Listener) {
        if (listeners.addIfAbsent(listener) && listeners.size == 1) onActiveChanged(true)
    }

    fun removeListener(listener: Listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) onActiveChanged(false)
    }

    protected open fun onActiveChanged(active: Boolean) {}

    fun hasDot(descriptor: ItemDescriptor): Boolean = descriptor in dots

    /** Gives a [Decoratable] row its current dot and keeps it updated; returns the row. */
    fun <T> decorate(container: AppContainer, item: T): T {
        if (item is Decoratable) {
            item.dotDescriptor?.let { item.setDotVisible(it in dots) }
            decorated[item] = Unit
        }
        return item
    }

    /** Shows or hides the app's dot; false when it already was so. */
    protected fun setDot(descriptor: ItemDescriptor, visible: Boolean): Boolean {
        val changed = if (visible) dots.add(descriptor) else dots.remove(descriptor)
        if (!changed) return false
        decorated.keys.filter { it.dotDescriptor == descriptor }.forEach { it.setDotVisible(visible) }
        listeners.forEach { it.onItemStateChanged(descriptor, !visible) }
        return true
    }

    protected fun notifyChanged(descriptor: ItemDescriptor) {
        listeners.forEach { it.onItemStateChanged(descriptor, false) }
    }

    protected fun notifyMedia(info: MediaTracker.MediaInfo?) {
        listeners.forEach { it.onMediaChanged(info) }
    }
}

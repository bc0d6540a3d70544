package dralalio.launcher.notification

import app.launcher.model.ItemDescriptor
import model.NotificationHistory

/**
 * The shown notifications, grouped per app (ItemDescriptor). Items in a group are kept in
 * chronology order (NotificationItem.compareChronology). Touched only on the main looper.
 */
class NotificationStore {

    interface Callbacks {
        /** The app's group changed; [group] is null when the app has no notification left. */
        fun onGroupChanged(descriptor: ItemDescriptor, group: Group?)
    }

    class Group(val descriptor: ItemDescriptor) {
        internal val list = ArrayList<NotificationItem>()
        val items: List<NotificationItem> get() = list
    }

    private val groups = LinkedHashMap<ItemDescriptor, Group>()
    private var callbacks: Callbacks? = null

    fun setCallbacks(cb: Callbacks?) {
        callbacks = cb
    }

    fun getGroup(descriptor: ItemDescriptor): Group? = groups[descriptor]

    fun getGroups(): List<Group> = ArrayList(groups.values)

    /** Adds the item, or replaces the item with the same key. */
    fun add(item: NotificationItem) {
        val key = item.source.descriptor
        val group = groups.getOrPut(key) { Group(key) }
        val index = group.list.indexOf(item)
        if (index >= 0) {
            group.list[index] = item
        } else {
            group.list.add(item)
            NotificationHistory.record(item)
        }
        group.list.sortWith(CHRONOLOGY)
        callbacks?.onGroupChanged(key, group)
    }

    /** Removes the item with the item's key; false when it was not stored. */
    fun remove(item: NotificationItem): Boolean {
        val key = item.source.descriptor
        val group = groups[key] ?: return false
        if (!group.list.remove(item)) return false
        if (group.list.isEmpty()) groups.remove(key)
        callbacks?.onGroupChanged(key, if (group.list.isEmpty()) null else group)
        return true
    }

    fun clear() {
        val keys = ArrayList(groups.keys)
        groups.clear()
        keys.forEach { callbacks?.onGroupChanged(it, null) }
    }

    /** True while this is the store of the connected notification listener. */
    fun isAvailable(): Boolean = NotificationListener.instance?.store === this

    companion object {
        val CHRONOLOGY = Comparator<NotificationItem> { a, b ->
            when {
                a.compareChronology(b) -> -1
                b.compareChronology(a) -> 1
                else -> 0
            }
        }
    }
}

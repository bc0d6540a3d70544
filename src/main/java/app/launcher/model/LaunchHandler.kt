package app.launcher.model

import dralalio.launcher.core.AppContainer

/**
 * Records item launches: the most recent first, at most [capacity], and tells listeners.
 */
class LaunchHandler(private val capacity: Int = 8) {

    fun interface Listener {
        fun onItemLaunched(item: ItemInfo, source: LaunchSource?)
    }

    private val recent = ArrayList<ItemInfo>()
    private val listeners = ArrayList<Listener>()

    fun launchItem(container: AppContainer, item: ItemInfo, source: LaunchSource?) {
        synchronized(recent) {
            recent.remove(item)
            recent.add(0, item)
            while (recent.size > capacity) recent.removeAt(recent.size - 1)
        }
        for (l in ArrayList(listeners)) l.onItemLaunched(item, source)
    }

    fun recentItems(): List<ItemInfo> = synchronized(recent) { ArrayList(recent) }

    fun addListener(l: Listener) { listeners.add(l) }

    fun removeListener(l: Listener) { listeners.remove(l) }
}

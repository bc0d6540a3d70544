package model

import dralalio.launcher.notification.HistoryEntry
import dralalio.launcher.notification.NotificationItem

/**
 * The last [MAX_ENTRIES] notifications the store took in, oldest first, and for each title and
 * channel the style it was last shown with.
 */
object NotificationHistory : HistoryKeyProvider {
    const val MAX_ENTRIES = 100

    /** What is known of the last notification under one key. */
    class Record(val styleType: String)

    private val entries = ArrayDeque<HistoryEntry>()
    private val records = HashMap<String, Record>()

    @Synchronized
    fun record(item: NotificationItem) {
        val title = item.viewModel.getAnnouncementText()?.toString() ?: ""
        val entry = HistoryEntry(title, item.channel.id, item.category,
            item.viewModel.getHeader()?.toString() ?: item.source.packageName)
        entries.addLast(entry)
        records[getKey(title, entry.channel)] = Record(styleName(item))
        if (entries.size > MAX_ENTRIES) {
            val old = entries.removeFirst()
            val key = getKey(old.title, old.channel)
            if (entries.none { getKey(it.title, it.channel) == key }) records.remove(key)
        }
    }

    @Synchronized
    fun getHistory(): List<HistoryEntry> = entries.toList()

    @Synchronized
    fun getRecord(key: String): Record? = records[key]

    @Synchronized
    fun clear() {
        entries.clear()
        records.clear()
    }

    override fun getKey(title: String, channel: String?): String = "${channel.orEmpty()}/$title"

    private fun styleName(item: NotificationItem): String = when {
        item.hasMediaStyle() -> "media"
        item.isMessagingStyle() -> "messaging"
        item.isHighPriority() -> "high"
        item.hasStyleType() -> "normal"
        else -> "custom"
    }
}

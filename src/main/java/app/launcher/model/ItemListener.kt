package app.launcher.model

import android.content.Context
import android.view.View

/** Told when items are created, updated or removed. */
interface ItemListener {
    fun onItemsChanged(creates: List<ItemInfo>, updates: List<ItemInfo>, removed: List<ItemInfo>)
}

/** A part that contributes to the diagnostic dump. */
interface DumpContributor {
    fun isEnabled(channel: DumpChannel): Boolean
    fun dump(channel: DumpChannel, kind: DumpEntry.Kind): DumpEntry
}

enum class DumpChannel { CHANNEL_VERSION, CHANNEL_ITEMS }

/** One section of the dump. */
class DumpEntry(
    val kind: Kind,
    val content: CharSequence,
    val title: String,
    val onClick: (Context, View) -> Unit
) {
    enum class Kind { SUMMARY, FULL }
}

/** Dump contributors per channel; a part may register several times and then counts that often. */
class DumpRegistry {
    private val registrations = HashMap<DumpChannel, MutableList<DumpContributor>>()

    fun register(channel: DumpChannel, contributor: DumpContributor) {
        synchronized(registrations) { registrations.getOrPut(channel) { ArrayList() }.add(contributor) }
    }

    fun registrations(channel: DumpChannel): Int = synchronized(registrations) { registrations[channel]?.size ?: 0 }

    /** The entries of the channel's enabled contributors, each contributor once. */
    fun dump(channel: DumpChannel, kind: DumpEntry.Kind): List<DumpEntry> {
        val parts = synchronized(registrations) { registrations[channel]?.distinct() ?: emptyList() }
        return parts.filter { it.isEnabled(channel) }.map { it.dump(channel, kind) }
    }
}

package app.launcher.model

import android.util.Log
import dralalio.launcher.core.LauncherComponents
import model.TaskRunner

/** An app item whose removal was requested at [time] for the group (package) [id]. */
data class PendingRemoval(val id: Int, val time: Long)

/**
 * Disabled app items gathered off the main thread; commit() removes them from the repository and
 * the database and tells the repository's listeners.
 */
class DisabledItemsBatch(private val components: LauncherComponents) {

    class Entry(val item: Item, val task: TaskRunner.Task)

    private val entries = ArrayList<Entry>()
    private val notified = HashSet<Int>()

    /** Adds an entry once per item; [notify] tells listeners about it on commit. */
    fun add(entry: Entry, notify: Boolean) {
        val id = entry.item.itemKey.id
        if (entries.any { it.item.itemKey.id == id }) return
        entries.add(entry)
        if (notify) notified.add(id)
    }

    fun entries(): List<Entry> = entries

    fun commit() {
        if (entries.isEmpty()) return
        val storage = components.storage
        val adapter = components.database.getItemAdapter()
        for (e in entries) {
            storage.removeItem(e.item.itemKey.id)
            adapter.delete(e.item.itemKey.id)
        }
        storage.invalidateSortedCache()
        val removed = entries.filter { it.item.itemKey.id in notified }.map { it.item }
        if (removed.isNotEmpty()) storage.onItemsChanged(emptyList(), emptyList(), removed)
    }
}

/** The tasks picked for removal, by item id. */
class ItemSelection(private val components: LauncherComponents) {
    private val selected = LinkedHashSet<Int>()

    fun select(task: TaskRunner.Task, select: Boolean) {
        if (select) selected.add(task.itemId) else selected.remove(task.itemId)
    }

    fun selectedIds(): Set<Int> = selected

    override fun toString(): String = "ItemSelection(${components.javaClass.simpleName}, $selected)"
}

/** Logs failures of background item tasks. */
object TaskLogger {
    fun log(e: Throwable) {
        Log.w("ItemTasks", "Task failed", e)
    }
}

/*
 * Deletes stored tasks for each pending removal and collects their app items into a batch that is
 * then committed. The work starts in the constructor, so creating an instance is enough to run it.
 */
package app.launcher.model

import dralalio.launcher.core.LauncherComponents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RemoveDisabledTask(
    private val context: LauncherComponents,
    private val items: List<PendingRemoval>
) {

    init {
        context.launch {
            // The lookups run on Dispatchers.IO. commit() runs after withContext returns, back in
            // the launching context.
            withContext(Dispatchers.IO) {
                removeDisabledItems()
            }.commit()
        }
    }

    private fun removeDisabledItems(): DisabledItemsBatch {
        val database = context.database
        val itemStorage = context.storage
        val batch = DisabledItemsBatch(context)
        // An exception for one pair is logged and the loop moves on. Entries already added stay in
        // the batch.
        for ((id, time) in items) {
            try {
                val taskRunner = database.taskRunner
                val tasks = taskRunner.findTasks(id, time).takeIf { it.isNotEmpty() }
                if (tasks != null) {
                    val selection = ItemSelection(context)
                    for (task in tasks) {
                        val item = itemStorage.getAppItem(task.itemId)
                        if (item != null) {
                            selection.select(task, true)
                            batch.add(DisabledItemsBatch.Entry(item, task), true)
                        }
                    }
                    // Every task found is deleted, including tasks whose item was missing and was
                    // never added to the batch.
                    taskRunner.deleteTasks(tasks)
                }
            } catch (e: Exception) {
                TaskLogger.log(e)
            }
        }
        return batch
    }
}

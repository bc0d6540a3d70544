package model

import androidx.sqlite.db.SupportSQLiteDatabase
import dralalio.launcher.savesystem.inTransaction
import dralalio.launcher.savesystem.placeholders
import dralalio.launcher.savesystem.queryList

/**
 * Pending item tasks (the tasks table): each names an app item of a group (e.g. a package going
 * away) and when it was queued.
 */
class TaskRunner internal constructor(private val db: () -> SupportSQLiteDatabase) {

    data class Task(val id: Long, val itemId: Int, val groupId: Int, val time: Long)

    fun addTask(itemId: Int, groupId: Int, time: Long): Long {
        db().execSQL("INSERT INTO tasks (item_id, group_id, time) VALUES (?, ?, ?)", arrayOf(itemId, groupId, time))
        return db().query("SELECT last_insert_rowid()", emptyArray()).use { it.moveToFirst(); it.getLong(0) }
    }

    /** Tasks of group [groupId] queued at or before [time], oldest first. */
    fun findTasks(groupId: Int, time: Long): List<Task> =
        db().queryList(
            "SELECT id, item_id, group_id, time FROM tasks WHERE group_id = ? AND time <= ? ORDER BY time, id",
            arrayOf(groupId, time)
        ) { Task(it.getLong(0), it.getInt(1), it.getInt(2), it.getLong(3)) }

    fun deleteTasks(tasks: List<Task>) {
        if (tasks.isEmpty()) return
        db().inTransaction {
            execSQL("DELETE FROM tasks WHERE id IN (${placeholders(tasks.size)})", tasks.map { it.id }.toTypedArray())
        }
    }
}

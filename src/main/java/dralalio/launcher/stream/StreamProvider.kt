/*
 * Writes, reads and clears rows of the stream table with bound SQL parameters, getting the
 * database from the supplied function on each call.
 */
package dralalio.launcher.stream

import androidx.sqlite.db.SupportSQLiteDatabase
import dralalio.launcher.savesystem.queryList

/** Stored stream entries (the stream table), newest first when read. */
class StreamProvider internal constructor(private val db: () -> SupportSQLiteDatabase) {

    data class Entry(val id: Long, val source: String, val content: String, val time: Long)

    fun add(source: String, content: String, time: Long) {
        db().execSQL("INSERT INTO stream (source, content, time) VALUES (?, ?, ?)", arrayOf(source, content, time))
    }

    fun recent(limit: Int): List<Entry> =
        db().queryList("SELECT id, source, content, time FROM stream ORDER BY time DESC, id DESC LIMIT ?", arrayOf(limit)) {
            Entry(it.getLong(0), it.getString(1), it.getString(2), it.getLong(3))
        }

    fun clear() {
        db().execSQL("DELETE FROM stream")
    }
}

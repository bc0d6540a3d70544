/*
 * Reads and writes app records in the apps table and grid entries in the entries table, fetching
 * the database at each call; multi-row writes run in one transaction.
 */
package dralalio.launcher.savesystem

import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase
import app.launcher.model.AbstractItemDao
import app.launcher.model.ItemEntry
import app.launcher.model.ItemKey
import app.launcher.model.ItemRecord

/** [AbstractItemDao] over the apps and entries tables. */
internal class ItemDao(private val db: () -> SupportSQLiteDatabase) : AbstractItemDao() {

    /**
     * Name is UNIQUE in apps, so at most one row matches; null when none does.
     */
    override fun findByName(name: String): ItemRecord? =
        db().queryList("SELECT * FROM apps WHERE name = ?", arrayOf(name), ::readRecord).firstOrNull()

    override fun getAll(): List<ItemRecord> = db().queryList("SELECT * FROM apps ORDER BY id", read = ::readRecord)

    /**
     * Pending is stored as 1 or 0; readRecord maps any non-zero value back to true.
     */
    override fun getPending(): List<ItemRecord> =
        db().queryList("SELECT * FROM apps WHERE pending = ? ORDER BY id", arrayOf(1), ::readRecord)

    override fun deleteByName(name: String) {
        db().execSQL("DELETE FROM apps WHERE name = ?", arrayOf(name))
    }

    /**
     * The two values are matched exactly against x and y, returning the keys stored at that one
     * cell in screen order, ties in insertion order.
     */
    override fun queryRange(minSpanX: Int, minSpanY: Int): List<ItemKey> =
        db().queryList(
            "SELECT key_id, key_type FROM entries WHERE x = ? AND y = ? ORDER BY order_in_screen, rowid",
            arrayOf(minSpanX, minSpanY)
        ) { ItemKey(it.getInt(0), it.getInt(1)) }

    override fun insertAll(items: List<ItemEntry>) {
        db().inTransaction { items.forEach { insertEntry(this, it) } }
    }

    override fun clearAll() {
        // Both tables are emptied together or not at all.
        db().inTransaction {
            execSQL("DELETE FROM entries")
            execSQL("DELETE FROM apps")
        }
    }

    /**
     * Every entry whose x equals index, ordered by y, then screen order, then insertion.
     */
    override fun loadArray(index: Int): Array<ItemEntry> =
        db().queryList(
            "SELECT x, y, key_id, key_type, order_in_screen FROM entries WHERE x = ? ORDER BY y, order_in_screen, rowid",
            arrayOf(index)
        ) { ItemEntry(it.getInt(0), it.getInt(1), ItemKey(it.getInt(2), it.getInt(3)), it.getInt(4)) }.toTypedArray()

    override fun deleteIds(ids: List<Int>, key: Int) {
        // An empty list would give IN (), which SQLite rejects.
        if (ids.isEmpty()) return
        // Key comes first to fill the key_type placeholder; ids [4, 9] with key 2 give IN (?, ?)
        // and args [2, 4, 9].
        val args = (listOf<Any?>(key) + ids).toTypedArray()
        db().execSQL("DELETE FROM entries WHERE key_type = ? AND key_id IN (${placeholders(ids.size)})", args)
    }

    override fun insert(item: ItemEntry) = insertEntry(db(), item)

    /**
     * Throws IllegalArgumentException when either value is negative; zero passes.
     */
    override fun validateRange(minSpanX: Int, minSpanY: Int) {
        require(minSpanX >= 0 && minSpanY >= 0) { "Invalid range: $minSpanX, $minSpanY" }
    }

    /**
     * Minus one when no apps row has the record's name.
     */
    override fun idOf(item: ItemRecord): Long =
        db().queryList("SELECT id FROM apps WHERE name = ?", arrayOf(item.name)) { it.getLong(0) }.firstOrNull() ?: -1L

    private fun insertEntry(db: SupportSQLiteDatabase, e: ItemEntry) {
        db.execSQL(
            "INSERT INTO entries (x, y, key_id, key_type, order_in_screen) VALUES (?, ?, ?, ?, ?)",
            arrayOf(e.x, e.y, e.item.id, e.item.type, e.orderInScreen)
)
    }
}

/** Reads one apps row. */
internal fun readRecord(c: Cursor) = ItemRecord(
    id = c.getInt(c.getColumnIndexOrThrow("id")),
    name = c.getString(c.getColumnIndexOrThrow("name")),
    label = c.getString(c.getColumnIndexOrThrow("label")),
    flags = c.getInt(c.getColumnIndexOrThrow("flags")),
    origin = c.getInt(c.getColumnIndexOrThrow("origin")),
    weight = c.getInt(c.getColumnIndexOrThrow("weight")),
    pending = c.getInt(c.getColumnIndexOrThrow("pending")) != 0
)

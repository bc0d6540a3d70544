/*
 * Writes ItemRecord rows into the apps table. A list is saved inside one inTransaction block, and
 * INSERT OR REPLACE overwrites a row that conflicts on a unique key.
 */
package model

import androidx.sqlite.db.SupportSQLiteDatabase
import app.launcher.model.ItemRecord
import dralalio.launcher.savesystem.inTransaction

/** Writes app records (the apps table) for the item repository. */
class ItemAdapter internal constructor(private val db: () -> SupportSQLiteDatabase) {

    fun save(record: ItemRecord) = save(listOf(record))

    fun save(records: List<ItemRecord>) {
        db().inTransaction {
            for (r in records) {
                // SQLite has no boolean type, so pending is stored as 1 or 0.
                execSQL(
                    "INSERT OR REPLACE INTO apps (id, name, label, flags, origin, weight, pending) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    arrayOf(r.id, r.name, r.label, r.flags, r.origin, r.weight, if (r.pending) 1 else 0)
                )
            }
        }
    }

    fun setOrigin(id: Int, origin: Int) {
        // Only origin changes. An id with no row updates nothing and raises no error.
        db().execSQL("UPDATE apps SET origin = ? WHERE id = ?", arrayOf(origin, id))
    }

    fun delete(id: Int) {
        // An id with no row deletes nothing.
        db().execSQL("DELETE FROM apps WHERE id = ?", arrayOf(id))
    }

    /** Highest app id, 0 when there are none. */
    fun maxId(): Int = db().query("SELECT MAX(id) FROM apps", emptyArray()).use { c ->
        if (c.moveToFirst() && !c.isNull(0)) c.getInt(0) else 0
    }
}

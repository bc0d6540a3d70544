/*
 * Stores and reads icon bytes per key in the icons table, fetching the database at each call.
 */
package dralalio.launcher.savesystem

import androidx.sqlite.db.SupportSQLiteDatabase

/** Stored icon images by key (the icons table). */
class IconCache internal constructor(private val db: () -> SupportSQLiteDatabase) {

    fun get(key: String): ByteArray? =
        db().queryList("SELECT data FROM icons WHERE key = ?", arrayOf(key)) { it.getBlob(0) }.firstOrNull()

    /**
     * Key is the primary key, so a second put with the same key overwrites the first.
     */
    fun put(key: String, data: ByteArray) {
        db().execSQL("INSERT OR REPLACE INTO icons (key, data) VALUES (?, ?)", arrayOf(key, data))
    }

    fun remove(key: String) {
        db().execSQL("DELETE FROM icons WHERE key = ?", arrayOf(key))
    }
}

package model

import androidx.sqlite.db.SupportSQLiteDatabase
import dralalio.launcher.savesystem.queryList

/** Stored layout values by name (the layout table), e.g. grid sizes. */
class LayoutManager internal constructor(private val db: () -> SupportSQLiteDatabase) {

    fun get(name: String, default: Int): Int =
        db().queryList("SELECT value FROM layout WHERE name = ?", arrayOf(name)) { it.getInt(0) }.firstOrNull() ?: default

    fun put(name: String, value: Int) {
        db().execSQL("INSERT OR REPLACE INTO layout (name, value) VALUES (?, ?)", arrayOf(name, value))
    }
}

package dralalio.launcher.savesystem

import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase

/** Reads every row of [sql] (values bound as parameters) through [read]. */
internal fun <T> SupportSQLiteDatabase.queryList(sql: String, args: Array<out Any?> = emptyArray(), read: (Cursor) -> T): List<T> =
    query(sql, args).use { c ->
        val out = ArrayList<T>(c.count)
        while (c.moveToNext()) out.add(read(c))
        out
    }

/** Runs [block] in one transaction. */
internal inline fun <T> SupportSQLiteDatabase.inTransaction(block: SupportSQLiteDatabase.() -> T): T {
    beginTransaction()
    try {
        val result = block()
        setTransactionSuccessful()
        return result
    } finally {
        endTransaction()
    }
}

/** "?, ?, ?" for [n] parameters. */
internal fun placeholders(n: Int): String = List(n) { "?" }.joinToString(", ")

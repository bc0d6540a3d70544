package dralalio.launcher.widget

import androidx.sqlite.db.SupportSQLiteDatabase
import dralalio.launcher.savesystem.queryList

/** A placed widget as stored: its id, the AppWidget id, provider component and size in cells. */
data class WidgetRecord(val id: Int, val appWidgetId: Int, val provider: String, val spanX: Int, val spanY: Int)

/** Stored widgets (the widgets table). */
class WidgetModel internal constructor(private val db: () -> SupportSQLiteDatabase) {

    fun getAll(): List<WidgetRecord> =
        db().queryList("SELECT id, app_widget_id, provider, span_x, span_y FROM widgets ORDER BY id") {
            WidgetRecord(it.getInt(0), it.getInt(1), it.getString(2), it.getInt(3), it.getInt(4))
        }

    fun save(w: WidgetRecord) {
        db().execSQL(
            "INSERT OR REPLACE INTO widgets (id, app_widget_id, provider, span_x, span_y) VALUES (?, ?, ?, ?, ?)",
            arrayOf(w.id, w.appWidgetId, w.provider, w.spanX, w.spanY)
        )
    }

    fun delete(id: Int) {
        db().execSQL("DELETE FROM widgets WHERE id = ?", arrayOf(id))
    }
}

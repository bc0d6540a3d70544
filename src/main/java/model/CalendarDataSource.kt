/*
 * queryEvents builds an Instances URI for the time window plus a selection, and an optional
 * calendar filter narrows it. It maps each cursor row through readEvent, which moves all-day times
 * to local midnight. onPermissionDenied only turns the feature's preference off.
 */
package model

import android.content.ContentUris
import android.content.SharedPreferences
import android.database.Cursor
import android.provider.CalendarContract
import androidx.core.content.edit
import app.launcher.model.CalendarEvent
import dralalio.launcher.core.ItemModel
import java.util.Calendar
import java.util.TimeZone

/** Reads calendar events from the system calendar provider. */
class CalendarDataSource(private val launcher: ItemModel) {
    private val prefs: SharedPreferences get() = launcher.prefs

    /**
     * Event occurrences (repeating events once per occurrence) overlapping [startMillis, endMillis),
     * ordered by start. When the CALENDAR_ID_FILTER preference holds calendar ids, only events of
     * those calendars are read.
     */
    fun queryEvents(startMillis: Long, endMillis: Long): List<CalendarEvent> {
        // Ids that are not numbers are dropped. When none remain, the filter is skipped and every
        // calendar is read.
        val calendarIds = prefs.getStringSet(KEY_CALENDAR_ID_FILTER, null).orEmpty().mapNotNull { it.toLongOrNull() }
        // This is an overlap test. For a 10:00–11:00 window, an event from 9:30 to 10:00 is
        // excluded because its END is not after 10:00, while one from 10:59 to 12:00 is included.
        val selection = StringBuilder("${CalendarContract.Instances.BEGIN} < ? AND ${CalendarContract.Instances.END} > ?")
        // The argument order must match the placeholders: endMillis for BEGIN <, startMillis for
        // END >, then the calendar ids.
        val args = arrayListOf(endMillis.toString(), startMillis.toString())
        if (calendarIds.isNotEmpty()) {
            // One placeholder per id; for example, ids 3 and 7 give "IN (?,?)" with the arguments
            // "3" and "7".
            selection.append(" AND ${CalendarContract.Instances.CALENDAR_ID} IN (")
                .append(calendarIds.joinToString(",") { "?" }).append(")")
            calendarIds.mapTo(args) { it.toString() }
        }
        // The Instances URI needs the begin and end as path segments, and the provider returns
        // repeating events as occurrences within that range.
        val uri = CalendarContract.Instances.CONTENT_URI.buildUpon()
        ContentUris.appendId(uri, startMillis)
        ContentUris.appendId(uri, endMillis)
        // A null cursor yields an empty list.
        val cursor = launcher.context.contentResolver.query(
            uri.build(), PROJECTION, selection.toString(), args.toTypedArray(),
            "${CalendarContract.Instances.BEGIN} ASC"
        ) ?: return emptyList()
        // use closes the cursor even if reading a row throws.
        return cursor.use { c -> buildList { while (c.moveToNext()) add(readEvent(c)) } }
    }

    private fun readEvent(c: Cursor): CalendarEvent {
        // The column indexes follow the order of PROJECTION; index 5 is ALL_DAY.
        val allDay = c.getInt(5) != 0
        return CalendarEvent(
            id = c.getLong(0),
            calendarId = c.getLong(1),
            title = c.getString(2).orEmpty(),
            startMillis = if (allDay) utcDayToLocal(c.getLong(3)) else c.getLong(3),
            endMillis = if (allDay) utcDayToLocal(c.getLong(4)) else c.getLong(4),
            isAllDay = allDay,
            responseStatus = c.getInt(6)
        )
    }

    /** All-day events are stored at UTC midnight; they take place on that date in local time. */
    private fun utcDayToLocal(utcMillis: Long): Long {
        // Reads the stored date's year, month and day in UTC, where the stored midnight belongs to
        // the intended date.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = utcMillis }
        return Calendar.getInstance().apply {
            // clear() zeroes the time fields, so the result is local midnight of the same date; in
            // UTC−5 the raw value would fall on the evening before.
            clear()
            set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
        }.timeInMillis
    }

    /** Without calendar permission the calendar events setting is switched off. */
    fun onPermissionDenied() {
        // KTX edit applies the change asynchronously by default.
        prefs.edit { putBoolean(KEY_CALENDAR_EVENTS_ENABLED, false) }
    }

    companion object {
        const val KEY_CALENDAR_ID_FILTER = "dralalio.launcher.key.CALENDAR_ID_FILTER"
        const val KEY_CALENDAR_EVENTS_ENABLED = "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED"
        /**
         * readEvent reads columns by position, so reordering this array changes which field each
         * value lands in.
         */
        private val PROJECTION = arrayOf(
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.SELF_ATTENDEE_STATUS
        )
    }
}

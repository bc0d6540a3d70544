/*
 * Tests the launcher's calendar events against EventsProvider, an in-memory SQLite content
 * provider that counts every query, so tests can tell when the calendar is read again. Each test
 * builds a fresh container with start(), inserts events through the content resolver, and then
 * drives either HomeActivity or a CalendarEventProvider directly. Results arrive through the main
 * looper, so checks poll with await. Time is moved by calling onTick with chosen instants instead
 * of waiting.
 */
package app.launcher.model

import android.Manifest
import android.content.*
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract.Events
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.freshContainer
import dralalio.launcher.ui.HomeActivity
import model.CalendarDataSource.Companion.KEY_CALENDAR_EVENTS_ENABLED
import model.CalendarDataSource.Companion.KEY_CALENDAR_ID_FILTER
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.*

/**
 * Stands for the system calendar provider: an Events table, and its Instances for a range
 * (instances/when/begin/end): each event once, a daily series (RRULE FREQ=DAILY, DURATION "P<n>S")
 * once a day until the range end.
 */
class EventsProvider : ContentProvider() {
    // Created with a null path, so each provider instance starts with an empty database.
    private lateinit var db: SQLiteDatabase
    // Counts every query call, whether to events or instances.
    var queries = 0

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        // Only the columns the tests write or read; allDay and selfAttendeeStatus default to 0.
        db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0, selfAttendeeStatus INTEGER DEFAULT 0, rrule TEXT, duration TEXT)")
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        queries++
        if (uri.pathSegments[0] != "instances") return db.query("events", projection, selection, selectionArgs, null, null, sortOrder)
        // The base row uses dtend, or, when that is null, dtstart plus the DURATION seconds
        // (P1800S gives 1800, times 1000 is 1,800,000 ms). A FREQ=DAILY row repeats 86,400,000 ms
        // later while begin is below the first bound argument, which is the URI's last segment
        // (the range end). The selection's own arguments follow it.
        return db.rawQuery("WITH RECURSIVE i AS (SELECT _id AS event_id, calendar_id, title, dtstart AS begin, " +
            "CAST(coalesce(dtend, dtstart + 1000 * substr(duration, 2, length(duration) - 2)) AS INTEGER) AS end, allDay, selfAttendeeStatus, rrule FROM events " +
            "UNION ALL SELECT event_id, calendar_id, title, begin + 86400000, end + 86400000, allDay, selfAttendeeStatus, rrule FROM i " +
            "WHERE rrule = 'FREQ=DAILY' AND begin < ?) SELECT ${projection!!.joinToString()} FROM i WHERE $selection ORDER BY $sortOrder",
            arrayOf(uri.lastPathSegment!!) + selectionArgs.orEmpty())
    }

    // The inserted row's id is appended to the URI.
    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert("events", null, values))
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = db.update("events", values, selection, selectionArgs)
    // Deletes nothing and reports 0 rows.
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    /**
     * Kept so restoreZone can bring back the default zone that spansEndTimesAndEarlyRefresh
     * replaces.
     */
    private val zone = TimeZone.getDefault()
    private val hour = 3_600_000L
    private lateinit var provider: EventsProvider
    private lateinit var app: AppContainer

    @Before
    fun setUp() {
        // Registered under the com.android.calendar authority, so Events.CONTENT_URI and the
        // instance queries reach this provider.
        provider = Robolectric.setupContentProvider(EventsProvider::class.java, "com.android.calendar")
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * With granted false, READ_CALENDAR stays ungranted; the container stores 1 under the boot
     * state key before anything reads it.
     */
    private fun start(granted: Boolean = true) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR)
        app = freshContainer().also { it.preferences.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1).commit() }
    }

    private fun event(title: String, start: Long, end: Long, calendar: Int = 1, allDay: Boolean = false, status: Int = 0) {
        app.context.contentResolver.insert(Events.CONTENT_URI, ContentValues().apply {
            put(Events.TITLE, title); put(Events.CALENDAR_ID, calendar); put(Events.DTSTART, start); put(Events.DTEND, end)
            put(Events.ALL_DAY, if (allDay) 1 else 0); put(Events.SELF_ATTENDEE_STATUS, status)
        })
    }

    private fun await(what: String, cond: () -> Boolean) {
        // Up to 300 rounds: each advances the main looper by 10 ms, checks the condition, then
        // sleeps 10 ms so work off the main thread can progress.
        repeat(300) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); if (cond()) return; Thread.sleep(10) }
        throw AssertionError("timed out: $what")
    }

    /**
     * Sorted so the order of events in the group doesn't matter; null when there is no group.
     */
    private fun titles(group: UpcomingEvents?) = group?.events?.map { it.title }?.sorted()

    private fun providerChanged() = app.context.sendBroadcast(Intent(Intent.ACTION_PROVIDER_CHANGED, Uri.parse("content://com.android.calendar")))

    @Test
    fun homeHeaderShowsTheNextEventsAndRefreshes() {
        start()
        val now = System.currentTimeMillis()
        // The filter is set before the activity starts, so the first group holds only calendar 1's
        // Standup.
        app.preferences.edit().putStringSet(KEY_CALENDAR_ID_FILTER, setOf("1")).apply()
        event("Standup", now + hour, now + 2 * hour)
        event("Other", now + hour, now + 2 * hour, calendar = 2)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Read anew on each call, so await sees whichever group is current.
        val events = { app.home.calendarEvents?.nextEvent }
        await("first group") { titles(events()) == listOf("Standup") }
        val list = activity.homeList()
        val header = activity.homeScreen().rows().indexOfFirst { it is AtAGlanceHsi }
        // The header row's third child is the line expected to end with the next event's title.
        val line = { (list.findViewHolderForAdapterPosition(header)!!.itemView as ViewGroup).getChildAt(2) as TextView }
        await("header line") { line().text.endsWith("Standup") }

        event("Lunch", now + 3 * hour, now + 4 * hour)
        providerChanged()
        await("provider change") { titles(events()) == listOf("Lunch", "Standup") }
        // Dropping the filter with no broadcast must still bring in calendar 2's Other.
        app.preferences.edit().remove(KEY_CALENDAR_ID_FILTER).apply()
        await("filter change") { titles(events()) == listOf("Lunch", "Other", "Standup") }
    }

    @Test
    fun spansEndTimesAndEarlyRefresh() {
        val now = System.currentTimeMillis()
        val day = 24 * hour
        // Picks a zone in which now is 16:00 local time. For example, at 10:00 UTC the offset is 6
        // h; at 20:00 UTC, 20 h is reduced to −4 h. With this zone, now plus 8 h is local
        // midnight.
        var offset = Math.floorMod(16 * hour - now, day)
        if (offset > 12 * hour) offset -= day
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "local16"))
        start()
        val tomorrow = Calendar.getInstance().apply { timeInMillis = now + 8 * hour }
        // The all-day Holiday is stored at UTC midnight of tomorrow's local date.
        val utcDay = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear(); set(tomorrow[Calendar.YEAR], tomorrow[Calendar.MONTH], tomorrow[Calendar.DAY_OF_MONTH])
        }.timeInMillis
        event("Timed", now + 8 * hour, now + 9 * hour)
        event("Holiday", utcDay, utcDay + day, allDay = true)
        event("Late", now + 13 * hour, now + 14 * hour)
        var changes = 0
        val calendarEvents = CalendarEventProvider({ changes++ }, app)
        await("first group") { calendarEvents.nextEvent != null }
        assertEquals(listOf("Timed"), titles(calendarEvents.nextEvent))
        // The group's endTime is now plus 1 h (local 17:00), not Timed's own end; a tick just
        // before it leaves changes at 1.
        assertEquals(now + hour, calendarEvents.nextEvent!!.endTime)
        calendarEvents.onTick(now + hour - 1)
        assertEquals(1, changes)
        calendarEvents.onTick(now + hour + 1)
        // Past now plus 1 h, Late (local 05:00 tomorrow) joins, and the end moves to now plus 2 h.
        assertEquals(listOf("Late", "Timed"), titles(calendarEvents.nextEvent))
        assertEquals(now + 2 * hour, calendarEvents.nextEvent!!.endTime)
        calendarEvents.onTick(now + 2 * hour + 1)
        assertEquals(listOf("Holiday", "Late", "Timed"), titles(calendarEvents.nextEvent))
        // Past now plus 2 h, Holiday joins, and the end becomes local midnight; these two steps
        // bring changes to 3.
        assertEquals(now + 8 * hour, calendarEvents.nextEvent!!.endTime)
        assertEquals(3, changes)
        val queries = provider.queries
        calendarEvents.onTick(now + 8 * hour + 60_000)
        // A tick past midnight makes no new provider query.
        assertEquals(queries, provider.queries)

        // After Late's attendee status is set to 1 and the broadcast is sent, one requery leaves
        // only Timed.
        app.context.contentResolver.update(Events.CONTENT_URI, ContentValues().apply { put(Events.SELF_ATTENDEE_STATUS, 1) },
            "${Events.TITLE} = ?", arrayOf("Late"))
        providerChanged()
        await("requery") { provider.queries == queries + 1 && titles(calendarEvents.nextEvent) == listOf("Timed") }
        calendarEvents.onTick(now + 8 * hour + 60_000)
        // The same tick that caused no query before now triggers one more.
        await("early refresh") { provider.queries == queries + 2 }

        // The first provider is unregistered before the filter moves to calendar 2, where Night
        // is.
        calendarEvents.unregister()
        event("Night", now + 14 * hour, now + 15 * hour, calendar = 2)
        app.preferences.edit().putStringSet(KEY_CALENDAR_ID_FILTER, setOf("2")).apply()
        val later = CalendarEventProvider({ }, app)
        assertNull(later.nextEvent)
        // The tick is repeated inside await until loading has finished and Night's group exists.
        await("span begins") { later.onTick(now + 2 * hour + 1); later.nextEvent != null }
        assertEquals(listOf("Night"), titles(later.nextEvent))
    }

    @Test
    fun dailySeriesShowsTodaysOccurrence() {
        start()
        val now = System.currentTimeMillis()
        app.context.contentResolver.insert(Events.CONTENT_URI, ContentValues().apply {
            // A daily series that began 7 days ago at now's time plus 1 h and lasts 1800 s.
            put(Events.TITLE, "Daily"); put(Events.CALENDAR_ID, 1); put(Events.DTSTART, now + hour - 7 * 24 * hour)
            put(Events.DURATION, "P1800S"); put(Events.RRULE, "FREQ=DAILY")
        })
        event("Once", now + 3 * hour, now + 4 * hour)
        event("Past", now - 3 * hour, now - 2 * hour)
        val calendarEvents = CalendarEventProvider({ }, app)
        await("series") { titles(calendarEvents.nextEvent) == listOf("Daily", "Once") }
        // Only today's occurrence at now plus 1 h appears; Past, which ended 2 h ago, is left out.
        assertEquals(listOf(now + hour), calendarEvents.nextEvent!!.events.filter { it.title == "Daily" }.map { it.startMillis })
    }

    @Test
    fun withoutPermissionTheHomeTipAsksAndDenialTurnsEventsOff() {
        start(granted = false)
        app.preferences.edit().putBoolean(KEY_CALENDAR_EVENTS_ENABLED, true).apply()
        CalendarEventProvider({ }, app).unregister()
        // Without the permission, merely constructing a provider creates no pending tip.
        assertTrue(app.promptManager.pendingTips { }.isEmpty())
        val ctl = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = ctl.get()
        fun tip(): View? {
            shadowOf(Looper.getMainLooper()).idle()
            val at = activity.homeScreen().rows().indexOfFirst { it is PermissionTipHsi }
            // Null while no PermissionTipHsi row is on the home screen.
            return if (at < 0) null else activity.homeList().findViewHolderForAdapterPosition(at)!!.itemView
        }
        // Clicking the tip must remove it and request only READ_CALENDAR; the permission is
        // granted only for a granted result, then the result is handed to the activity.
        fun grant(result: Int) {
            tip()!!.findViewById<View>(R.id.onboard_prompt_button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(tip())
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.READ_CALENDAR), request.requestedPermissions.toList())
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        }
        assertEquals(activity.getString(R.string.dialog_permission_required_calendar_appointments),
            tip()!!.findViewById<TextView>(R.id.onboard_prompt_title).text.toString())
        assertNull(app.home.calendarEvents!!.nextEvent)
        grant(PackageManager.PERMISSION_DENIED)
        // A denial turns the events preference off; after a restart there is no tip, and the
        // provider was never queried.
        await("denied") { !app.preferences.getBoolean(KEY_CALENDAR_EVENTS_ENABLED, true) }
        ctl.stop().start()
        assertNull(tip())
        assertEquals(0, provider.queries)

        app.preferences.edit().putBoolean(KEY_CALENDAR_EVENTS_ENABLED, true).apply()
        ctl.stop().start()
        grant(PackageManager.PERMISSION_GRANTED)
        // Once re-enabled and granted, exactly one query follows.
        await("granted") { provider.queries == 1 }
    }
}

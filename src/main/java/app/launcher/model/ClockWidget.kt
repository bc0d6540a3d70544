/*
 * Keeps a formatted clock string current for home-screen listeners by following system time
 * broadcasts and the 12/24-hour setting, and formats dates and times on request. Construction
 * builds the calendar and patterns, registers the time receiver and the settings observer, and
 * subscribes to the home controller's page events. The controller's tick makes the clock active
 * and its hidden event makes it inactive. Only while active does a broadcast or setting change
 * reformat currentTime and pass the instant to each TickListener. Dispose unregisters the
 * observer, the receiver and the page listener.
 */
package app.launcher.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.TextAppearanceSpan
import dralalio.launcher.R
import dralalio.launcher.core.Disposable
import dralalio.launcher.core.ItemModel
import dralalio.launcher.util.DeviceFlags
import common.LauncherFlags
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class ClockWidget(private val host: ItemModel) : Disposable, HomeController.Listener {

    private val context: Context = host.context
    private val listeners = ArrayList<TickListener>()
    /**
     * Created without a Looper, so it binds to the constructing thread's Looper, and receiver and
     * observer callbacks run on that thread.
     */
    private val handler = Handler()
    private val settingsObserver = SettingsObserver(handler)

    private val timeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only a zone change carries a new zone ID; tick and time-set broadcasts just
            // redispatch with the existing calendar.
            if (Intent.ACTION_TIMEZONE_CHANGED == intent.action) {
                updateTimeZone(intent.getStringExtra("time-zone"))
            }
            dispatchTime()
        }
    }

    /**
     * Replaced by updateTimeZone and set to a new instant only by dispatchTime, so formatDateNow
     * shows the last dispatched or zone-update moment.
     */
    private lateinit var calendar: Calendar
    var currentTime: CharSequence
        private set
    /**
     * UTC offset in milliseconds, daylight saving included, at the last zone update; for example,
     * a UTC+5:30 zone gives 19800000.
     */
    var timeZoneOffset: Int = 0
        private set
    private lateinit var timePattern: CharSequence
    private lateinit var timeFormat: CharSequence
    private lateinit var datePattern: CharSequence
    private var is24Hour = false
    private var showAmPm = false
    /**
     * While non-null, formatTime shows this hour with zero minutes instead of the live time.
     */
    private var fixedHour: Int? = null
    /**
     * True while timeReceiver is registered, so it is never registered twice or unregistered when
     * absent, which the platform rejects with an exception.
     */
    private var registered = false
    /**
     * Starts false, so nothing reaches listeners until the controller's first onTick.
     */
    private var active = false

    /**
     * Order matters: calendar and patterns must exist before formatTime. startTicking sets
     * registered, which registerSettingsObserver requires before it will register.
     */
    init {
        updateTimeZone(null)
        refreshPatterns()
        startTicking()
        currentTime = formatTime()
        host.attachClock(this)
        host.controller.pages.addListener(this)
        registerSettingsObserver()
    }

    fun addTickListener(listener: TickListener) {
        // Duplicates are ignored, so one removeTickListener call fully removes a listener.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeTickListener(listener: TickListener) {
        listeners.remove(listener)
    }

    /** Tick-source names used by the container's callers. */
    fun addListener(listener: TickListener) = addTickListener(listener)

    fun removeListener(listener: TickListener) = removeTickListener(listener)

    /**
     * Re-registers the receiver if onHidden removed it. On the switch to active, it sends one tick
     * at once instead of waiting for the next minute broadcast.
     */
    override fun onTick(elapsed: Long) {
        startTicking()
        setActive(true)
    }

    override fun onHidden() {
        stopTicking()
        setActive(false)
    }

    override fun dispose() {
        unregisterSettingsObserver()
        stopTicking()
        host.controller.pages.removeListener(this)
    }

    /**
     * Also refreshes the zone, because a zone change while unregistered would have been missed.
     */
    private fun startTicking() {
        if (!registered) {
            registered = true
            registerTimeReceiver()
            updateTimeZone(null)
        }
    }

    private fun stopTicking() {
        if (registered) {
            unregisterTimeReceiver()
            registered = false
        }
    }

    /**
     * Only a change of state acts; going inactive simply blocks later dispatches.
     */
    private fun setActive(value: Boolean) {
        if (active == value) return
        active = value
        if (value) dispatchTime()
    }

    private fun registerTimeReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        // Passing handler runs onReceive on its thread; ACTION_TIME_TICK arrives once a minute.
        context.registerReceiver(timeReceiver, filter, null, handler)
    }

    private fun unregisterTimeReceiver() {
        context.unregisterReceiver(timeReceiver)
    }

    private fun refreshPatterns() {
        val prefs = host.preferences
        val locale = Locale.getDefault()
        prefs.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
        prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false)
        is24Hour = DateFormat.is24HourFormat(context)
        showAmPm = false
        val rawPattern = DateFormat.getBestDateTimePattern(locale, if (is24Hour) "HH:mm" else "h:mm")
        // Removes AM/PM markers and spaces, so a pattern such as h:mm a becomes h:mm; timeFormat
        // keeps the marker for formatClock.
        timePattern = rawPattern.replace("a", "").replace(" ", "")
        timeFormat = if (!is24Hour) "h:mm a" else "HH:mm"
        datePattern = DateFormat.getBestDateTimePattern(locale, "EEE, MMMd")
    }

    // Toggles a fixed hour for the displayed time, picked from the device flags.
    fun updateFixedHour() {
        // Each call flips between pinned and live. The first matching flag wins; for example, a
        // device that is both round and a phone gets 10.
        fixedHour = if (fixedHour != null) {
            null
        } else {
            when {
                DeviceFlags.isRound -> 10
                DeviceFlags.isSquare -> 9
                DeviceFlags.isPhone || DeviceFlags.isTablet -> 8
                DeviceFlags.isLandscape || DeviceFlags.isFoldable -> 7
                DeviceFlags.isLargeScreen -> 6
                else -> 5
            }
        }
        dispatchTime()
    }

    private fun dispatchTime() {
        if (!active) return
        // Demo mode substitutes a fixed instant, and listeners receive the same millis that set
        // calendar.
        val now = if (LauncherFlags.clock.isDemoTime()) {
            1535635193000L
        } else {
            System.currentTimeMillis()
        }
        calendar.setTimeInMillis(now)
        currentTime = formatTime()
        for (listener in listeners) {
            listener.onTick(now)
        }
    }

    private fun formatTime(): CharSequence {
        if (LauncherFlags.clock.isDemoText()) return "13:37"
        val fixed = fixedHour
        // The pinned case uses a fresh Calendar in the default zone at the current date, not the
        // tracked calendar.
        val cal = if (fixed != null) {
            Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, fixed)
                set(Calendar.MINUTE, 0)
            }
        } else {
            calendar
        }
        val timeText = DateFormat.format(timePattern, cal)
        if (showAmPm) {
            val builder = SpannableStringBuilder().append(timeText)
            try {
                val ampm = DateFormat.format("a", cal)
                val style = TextAppearanceSpan(context, R.style.ClockAmPmText)
                builder.append(" $ampm", style, 0)
            } catch (e: UnsupportedOperationException) {
                // Keep the time without the AM/PM suffix.
            }
            return builder
        }
        return timeText
    }

    fun formatDateNow(): CharSequence {
        return DateFormat.format(datePattern, calendar)
    }

    fun formatDate(millis: Long): CharSequence {
        // Formats epoch millis in the default zone, not the tracked calendar's zone.
        return DateFormat.format(datePattern, millis)
    }

    fun formatClock(millis: Long): CharSequence {
        return DateFormat.format(timeFormat, millis)
    }

    private fun updateTimeZone(timeZone: String?) {
        // An unrecognised ID makes TimeZone.getTimeZone return GMT.
        val tz = if (timeZone != null) TimeZone.getTimeZone(timeZone) else TimeZone.getDefault()
        calendar = Calendar.getInstance(tz)
        timeZoneOffset = getZoneOffset(System.currentTimeMillis(), tz)
    }

    private fun getZoneOffset(millis: Long, timeZone: TimeZone): Int {
        return timeZone.getOffset(millis)
    }

    private fun registerSettingsObserver() {
        // Registers only while the time receiver is registered, which is already the case during
        // construction.
        if (registered) {
            context.contentResolver.registerContentObserver(
                Settings.System.getUriFor("time_12_24"),
                true,
                settingsObserver
            )
        }
    }

    private fun unregisterSettingsObserver() {
        context.contentResolver.unregisterContentObserver(settingsObserver)
    }

    fun interface TickListener {
        fun onTick(time: Long)
    }

    /**
     * Both overloads rebuild the patterns and redispatch, so a 12/24-hour change applies whichever
     * overload the platform calls.
     */
    private inner class SettingsObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            refreshPatterns()
            dispatchTime()
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            refreshPatterns()
            dispatchTime()
        }
    }

    companion object {
    }
}

/** Home-screen name of the clock's tick listener. */
typealias TickListener = ClockWidget.TickListener

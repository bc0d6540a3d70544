/*
 * Keeps a cache of calendar events for the next two days and works out from it which events to
 * show at the current time, telling the callback whenever that group changes. Construction
 * subscribes to preference changes, permission results, clock ticks and calendar provider
 * broadcasts, then fills the cache, and unregister undoes each of these subscriptions.
 * updateEventCache runs the query on the IO dispatcher and then recomputes the shown group. onTick
 * either reloads the cache or only recomputes, depending on nextRefreshTime. Without calendar
 * permission nothing is queried; a permission prompt is registered instead.
 */
package app.launcher.model

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.provider.CalendarContract
import base.PermissionResult
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalendarEventProvider(
    private val callback: EventCallback,
    private val appContainer: AppContainer
) : BroadcastReceiver(),
    PermissionHost.Listener,
    PermissionCallback,
    ClockWidget.TickListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

    private val calendarSource = appContainer.calendarDataSource
    private var receiverRegistered = false
    /**
     * Time after which a tick reloads the cache instead of only recomputing. It stays 0 while
     * permission is missing, so each tick with no group shown tries to reload again.
     */
    private var nextRefreshTime: Long = 0

    /**
     * Replaced as a whole after each query and read by updateNextEvent, which uses whatever list
     * the last completed query stored.
     */
    private var cachedEvents: List<CalendarEvent> = emptyList()

    /**
     * UpcomingEvents instance representing the next events to show
     */
    var nextEvent: UpcomingEvents? = null
        private set

    init {
        appContainer.preferences.registerOnSharedPreferenceChangeListener(this)
        appContainer.permissionHost.addListener(this)
        appContainer.tickSource.addListener(this)
        registerProviderReceiver()
        updateEventCache()
    }

    fun updateEventCache() {
        if (!appContainer.permissionManager.hasCalendarPermission()) {
            appContainer.promptManager.registerPrompt(PromptType.GRANT_CALENDAR_PERMISSION, this)
            return
        }

        // The query covers now to now plus two days, and the default refresh point is now plus one
        // day. For example, a call at 10:00 on Monday queries until Wednesday 10:00 and reloads
        // after Tuesday 10:00.
        appContainer.launch {
            val calendar = Calendar.getInstance()
            val startMillis = calendar.timeInMillis

            calendar.add(Calendar.DATE, 1)
            nextRefreshTime = calendar.timeInMillis

            calendar.add(Calendar.DATE, 1)
            val endMillis = calendar.timeInMillis

            // The assignment runs only after the IO work returns, back in the context of
            // appContainer's launch.
            cachedEvents = withContext(Dispatchers.IO) {
                calendarSource.queryEvents(startMillis, endMillis)
            }

            val hasResponseStatus = cachedEvents.any { it.responseStatus != CalendarContract.Attendees.ATTENDEE_STATUS_NONE }

            // Here the refresh point is rebuilt from startMillis with clearTimeOfDay and one added
            // day, which for a call at 10:00 Monday gives a point earlier than Tuesday 10:00.
            if (hasResponseStatus) {
                // an event has a non-zero response status: refresh again at the start of tomorrow
                calendar.timeInMillis = startMillis
                clearTimeOfDay(calendar)
                calendar.add(Calendar.DATE, 1)
                nextRefreshTime = calendar.timeInMillis
            }
            updateNextEvent(startMillis)
        }
    }

    fun unregister() {
        appContainer.preferences.unregisterOnSharedPreferenceChangeListener(this)
        appContainer.permissionHost.removeListener(this)
        appContainer.tickSource.removeListener(this)
        appContainer.promptManager.unregisterPrompt(PromptType.GRANT_CALENDAR_PERMISSION)
        unregisterProviderReceiver()
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // Any other action fails with IllegalArgumentException. A null intent is accepted and
        // simply reloads.
        require(intent == null || intent.action == Intent.ACTION_PROVIDER_CHANGED)
        updateEventCache()
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        if (key == "dralalio.launcher.key.CALENDAR_ID_FILTER") {
            updateEventCache()
        }
    }

    /**
     * The group is recomputed only when nothing is shown or the group's endTime has been reached.
     */
    override fun onTick(time: Long) {
        val nextEvent = nextEvent

        // While no event group is shown, every tick checks again, so a span that begins later shows.
        if (nextEvent == null || time >= nextEvent.endTime) {
            // past last event, check if we need to update event cache
            if (time > nextRefreshTime) {
                updateEventCache()
            } else {
                updateNextEvent(time)
            }
        }
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permission: String?,
        result: Boolean
    ): Boolean {
        if (permission != Manifest.permission.READ_CALENDAR) {
            return false
        }

        // The prompt is registered again whatever the result was, and shouldRequestPermission
        // decides whether it is still shown.
        appContainer.promptManager.registerPrompt(PromptType.GRANT_CALENDAR_PERMISSION, this)
        updateEventCache()
        return true
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    override fun shouldRequestPermission(promptType: PromptType): Boolean {
        require(promptType == PromptType.GRANT_CALENDAR_PERMISSION)
        // All three must hold: the feature is available, the preference is enabled with a default
        // of false, and permission is still missing.
        return appContainer.featureManager.calendarAccess.isAvailable &&
                appContainer.preferences.getBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false) &&
                !appContainer.permissionManager.hasCalendarPermission()
    }

    override fun createPermissionTip(promptType: PromptType, callback: PermissionTip.Callback): PermissionTip {
        require(promptType == PromptType.GRANT_CALENDAR_PERMISSION)
        return PermissionTip(
            callback,
            R.string.dialog_permission_required_calendar_appointments,
            buttonText = R.string.button_grant_permission,
            icon = R.drawable.ic_event_24dp,
            clickFun = { _, _ ->
                appContainer.launch {
                    val result = appContainer.permissionManager.requestPermission(Manifest.permission.READ_CALENDAR)

                    // Any result other than GRANTED is reported to the data source.
                    if (result != PermissionResult.GRANTED) {
                        calendarSource.onPermissionDenied()
                    }
                }
            }
        )
    }

    private fun updateNextEvent(time: Long) {
        val oldEvent = nextEvent
        val newEvent = findNextEvent(cachedEvents, time)

        // The callback fires only when the new group differs by equality, so repeated ticks over
        // the same group stay silent.
        if (oldEvent != newEvent) {
            nextEvent = newEvent
            callback.onNextEventChanged()
        }
    }

    private fun getContext(): Context {
        return appContainer.appContext
    }

    /**
     * The group holds events whose span covers time. Its endTime is the earliest span start, span
     * end or event start at or after time. For example, at 08:00 a 14:00 to 15:00 event has a span
     * from 02:00 to 15:00, so it is current and endTime is 14:00. At 14:00 it is recomputed with
     * an endTime of 15:00.
     */
    private fun findNextEvent(list: List<CalendarEvent>, time: Long): UpcomingEvents? {
        if (list.isEmpty()) {
            return null
        }

        // create a list of all events that are currently taking place
        val currentEvents = mutableListOf<CalendarEvent>()
        var nextUpdateTime = Long.MAX_VALUE

        list.map { EventSpan(it) }.forEach { span ->
            if (span.start <= time && span.end > time) {
                // span is currently taking place
                currentEvents.add(span.event)
            }
            if (time <= span.start && nextUpdateTime > span.start) {
                // span eventually ends or starts before updateTime
                nextUpdateTime = span.start
            }
            if (time <= span.end && nextUpdateTime > span.end) {
                // span eventually ends or starts before updateTime
                nextUpdateTime = span.end
            }
            if (time <= span.event.startMillis && nextUpdateTime > span.event.startMillis) {
                // the event's own start is also a point to update at
                nextUpdateTime = span.event.startMillis
            }
        }

        // The computed nextUpdateTime is dropped here, so later starts are found because onTick
        // rechecks on each tick.
        if (currentEvents.isEmpty()) {
            // no events currently happening; wait until updateTime!
            return null
        }

        return UpcomingEvents(
            context = getContext(),
            tickSource = appContainer.tickSource,
            events = currentEvents,
            endTime = nextUpdateTime
        )
    }

    /**
     * The 6 hour and 12 hour offsets are 21,600,000 and 43,200,000 ms. Both fit in Int before
     * being added to the Long start.
     */
    inner class EventSpan(val event: CalendarEvent) {

        /**
         * Spans start 6 hours (all-day events) or 12 hours (other events) before the event itself.
         */
        val start = event.startMillis + (if (event.isAllDay) (-6 * 60 * 60 * 1000) else (-12 * 60 * 60 * 1000))
        val end = event.endMillis
    }

    private fun registerProviderReceiver() {
        // The flag prevents a second registration, and it keeps unregisterReceiver from being
        // called on a receiver that was never registered, which Android rejects with
        // IllegalArgumentException.
        if (!receiverRegistered) {
            val filter = IntentFilter(Intent.ACTION_PROVIDER_CHANGED)
            // Matches only content URIs under the calendar provider's authority, with any port.
            filter.addDataScheme("content")
            filter.addDataAuthority(CalendarContract.AUTHORITY, null)
            getContext().registerReceiver(this, filter)
            receiverRegistered = true
        }
    }

    private fun unregisterProviderReceiver() {
        if (receiverRegistered) {
            getContext().unregisterReceiver(this)
            receiverRegistered = false
        }
    }

    companion object {
    }
}

package app.launcher.model

import android.content.Context

/** One calendar event instance between [startMillis] and [endMillis]. */
data class CalendarEvent(
    val id: Long,
    val calendarId: Long,
    val title: String,
    val startMillis: Long,
    val endMillis: Long,
    val isAllDay: Boolean,
    /** The user's attendee status (CalendarContract.Attendees.ATTENDEE_STATUS_*); 0 is none. */
    val responseStatus: Int
)

/** Told when the group of events to show changes. */
fun interface EventCallback {
    fun onNextEventChanged()
}

/**
 * The events taking place (within their spans) now, shown until [endTime]. Groups are equal when
 * their events and end time are.
 */
class UpcomingEvents(
    val context: Context,
    val tickSource: ClockWidget,
    val events: List<CalendarEvent>,
    val endTime: Long
) {
    override fun equals(other: Any?): Boolean =
        other is UpcomingEvents && other.events == events && other.endTime == endTime

    override fun hashCode(): Int = events.hashCode() * 31 + endTime.hashCode()

    override fun toString(): String = "UpcomingEvents(${events.map { it.title }}, endTime=$endTime)"
}

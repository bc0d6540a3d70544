/*
 * Builds the home list's at-a-glance row: a centred column of three texts (56, 16 and 14 sp) for
 * the time, the date and the next event. While the view is attached to a window, a ticker listener
 * refills the texts through whichever AtAGlanceHsi onBindView last stored in the view's tag.
 * texts() computes the three strings. fill writes them, hides the empty ones, sets a content
 * description and wires the taps. A tap on the time opens the alarms, and a tap on the date or the
 * event opens the calendar at a time.
 */
package app.launcher.model

import android.content.ContentUris
import android.content.Intent
import android.provider.AlarmClock
import android.provider.CalendarContract
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import dralalio.launcher.core.AppContainer

/**
 * The at-a-glance header: the clock (unless hidden or swapped with the widget), the date and,
 * when enabled, the calendar events taking place. [height] is the row's least height (-2 wraps).
 */
class AtAGlanceHsi(
    private val app: AppContainer,
    private val showClock: Boolean,
    private val showCalendar: Boolean,
    private val swapped: Boolean,
    private val height: Int,
) : HomeHsi(app, RowType.AT_A_GLANCE, 0) {

    fun showsClock() = showClock
    fun showsCalendar() = showCalendar
    fun isSwapped() = swapped

    override fun createView(parent: ViewGroup): View {
        val context = parent.context
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER
        // Each call adds its TextView to the column, so the three calls below fix the child order
        // 0, 1, 2 that fill reads by index.
        fun text(sp: Float) = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
            typeface = app.launcher.typeface(false, false)
            column.addView(this)
        }
        text(56f)
        text(16f)
        text(14f)
        // The texts follow the clock while the header is on screen.
        val tick = ClockWidget.TickListener { (column.tag as? AtAGlanceHsi)?.fill(column) }
        // Adding the listener on attach and removing it on detach stops detached views from
        // receiving ticks.
        column.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                app.ticker().addListener(tick)
            }

            override fun onViewDetachedFromWindow(v: View) {
                app.ticker().removeListener(tick)
            }
        })
        return column
    }

    override fun onBindView(holder: ItemAdapter.ItemHolder, view: View) {
        super.onBindView(holder, view)
        view.tag = this
        // A view without layout params gets new ones; their width and height are overwritten next.
        val params = view.layoutParams ?: ViewGroup.LayoutParams(0, 0)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        // At least the header height, and tall enough for the clock, the date and the event line.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A negative height such as -2 becomes a minimum of 0, so the row just wraps; a height of
        // 300 gives at least 300 px, more if the texts need it.
        view.minimumHeight = height.coerceAtLeast(0)
        view.layoutParams = params
        fill(view as ViewGroup)
    }

    /** Clock text, date, and the calendar line ("" when nothing is on). */
    fun texts(): Triple<CharSequence, CharSequence, CharSequence> {
        val clock = app.ticker()
        // With the clock hidden the time is "", which also leaves it out of the content
        // description.
        val time = if (showClock) clock.currentTime else ""
        val date = clock.formatDate(System.currentTimeMillis())
        val upcoming = if (showCalendar) app.home.calendarEvents?.nextEvent else null
        // Only the first event of the group is shown: an all-day event shows its title only, any
        // other event shows its formatted start time, a space, then its title.
        val event = upcoming?.events?.firstOrNull()?.let { first ->
            if (first.isAllDay) first.title else "${clock.formatClock(first.startMillis)} ${first.title}"
        } ?: ""
        return Triple(time, date, event)
    }

    private fun fill(view: ViewGroup) {
        val (time, date, event) = texts()
        (view.getChildAt(0) as TextView).apply {
            text = time
            // GONE rather than INVISIBLE, so a hidden clock takes no space.
            visibility = if (showClock) View.VISIBLE else View.GONE
            setOnClickListener { start(Intent(AlarmClock.ACTION_SHOW_ALARMS)) }
        }
        (view.getChildAt(1) as TextView).apply {
            text = date
            setOnClickListener { start(calendarIntent(System.currentTimeMillis())) }
        }
        (view.getChildAt(2) as TextView).apply {
            text = event
            visibility = if (event.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener {
                // The event is looked up again at tap time, so the calendar opens at the event
                // current then, or at the present when there is none.
                val first = app.home.calendarEvents?.nextEvent?.events?.firstOrNull()
                start(calendarIntent(first?.startMillis ?: System.currentTimeMillis()))
            }
        }
        // Empty texts are dropped: a time and a date with no event read as "time, date".
        view.contentDescription = listOf(time, date, event).filter { it.isNotEmpty() }.joinToString(", ")
    }

    private fun calendarIntent(time: Long): Intent {
        // Builds the calendar provider's "time/<millis>" URI, which the VIEW intent asks a
        // calendar app to open at that moment.
        val uri = CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build()
        return Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(uri, time))
    }

    private fun start(intent: Intent) {
        try {
            // NEW_TASK is needed because the activity is started from a context that may not be an
            // activity.
            app.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: android.content.ActivityNotFoundException) {
            // No app handles it; the tap does nothing.
        }
    }
}

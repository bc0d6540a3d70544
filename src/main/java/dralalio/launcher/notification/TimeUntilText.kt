/*
 * Splits the time left into days, hours and minutes and joins two plural strings through one pair
 * format.
 */
package dralalio.launcher.notification

import android.content.Context
import dralalio.launcher.R
import java.util.concurrent.TimeUnit

/** Text for the time left until [endTime] (epoch millis): days and hours, or hours and minutes. */
class TimeUntilText(private val context: Context, private val endTime: Long) {

    /**
     * A past endTime counts as zero left, giving 0 hours and 0 minutes; hours and minutes are
     * remainders, so 26 h 30 min left gives 1 day and 2 hours.
     */
    fun format(now: Long = System.currentTimeMillis()): String {
        val left = (endTime - now).coerceAtLeast(0L)
        val days = TimeUnit.MILLISECONDS.toDays(left).toInt()
        val hours = (TimeUnit.MILLISECONDS.toHours(left) % 24).toInt()
        val minutes = (TimeUnit.MILLISECONDS.toMinutes(left) % 60).toInt()
        val res = context.resources
        fun plural(id: Int, n: Int) = res.getQuantityString(id, n, n)
        return if (days > 0) {
            context.getString(R.string.onboard_time_pair, plural(R.plurals.onboard_days, days), plural(R.plurals.onboard_hours, hours))
        } else {
            context.getString(R.string.onboard_time_pair, plural(R.plurals.onboard_hours, hours), plural(R.plurals.onboard_minutes, minutes))
        }
    }
}

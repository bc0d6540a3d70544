/*
 * Describes a timestamped, labeled message with author, subject, body and pin state, and formats
 * labels together with a GMT time.
 */
package app.launcher.model

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

interface Stamped {
    val timestamp: Long
    val author: String
    val subject: String
    val body: String

    val label: String

    val isPinned: Boolean

    companion object {
        fun formatLabel(stamped: Stamped): String
                = SimpleDateFormat("yy.MM.dd-HH:mm-z", Locale.ROOT).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }.run { format(stamped.timestamp) }.let {
            "${stamped.label.ifEmpty { "unknown" }}--${it}"
        }
    }
}

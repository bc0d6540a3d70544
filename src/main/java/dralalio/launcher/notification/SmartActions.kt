package dralalio.launcher.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import androidx.core.app.RemoteActionCompat
import androidx.core.graphics.drawable.IconCompat
import java.util.regex.Pattern

/**
 * Actions found in a notification's text: dial a phone number, write to an e-mail address, open
 * a link. At most [MAX_ACTIONS], in the order the kinds are listed, each target once.
 */
object SmartActions {
    const val MAX_ACTIONS = 3

    private class Kind(val pattern: Pattern, val icon: Int, val intent: (String) -> Intent)

    private val kinds = listOf(
        Kind(Patterns.PHONE, android.R.drawable.sym_action_call) { Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", it, null)) },
        Kind(Patterns.EMAIL_ADDRESS, android.R.drawable.sym_action_email) { Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", it, null)) },
        Kind(Patterns.WEB_URL, android.R.drawable.ic_menu_view) {
            Intent(Intent.ACTION_VIEW, Uri.parse(if (it.contains("://")) it else "https://$it"))
        },
    )

    /** [time] (the notification's `when`) keeps the PendingIntents of different notifications apart. */
    fun find(text: CharSequence, time: Long, context: Context): List<NotificationAction> {
        val found = LinkedHashMap<String, Kind>()
        for (kind in kinds) {
            val matcher = kind.pattern.matcher(text)
            while (matcher.find() && found.size < MAX_ACTIONS) {
                val target = matcher.group().trim()
                // A phone match needs enough digits; e-mail addresses are not also links.
                if (kind.pattern == Patterns.PHONE && target.count { it.isDigit() } < 6) continue
                if (kind.pattern == Patterns.WEB_URL && found.keys.any { it.contains(target) }) continue
                found.putIfAbsent(target, kind)
            }
        }
        return found.entries.mapIndexed { index, (target, kind) ->
            val intent = kind.intent(target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val pending = PendingIntent.getActivity(context, (time + index).toInt(), intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            val action = RemoteActionCompat(IconCompat.createWithResource(context, kind.icon), target, target, pending)
            NotificationAction.fromRemoteAction(action, context)
        }
    }
}

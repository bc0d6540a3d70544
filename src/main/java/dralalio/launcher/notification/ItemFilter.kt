package dralalio.launcher.notification

import android.content.Context
import android.content.pm.PackageManager

/**
 * Decides which notifications get no dot: the launcher's own, media ones (the media row shows
 * those), those of suspended apps or of channels that hide badges, and those of installed apps
 * without a launcher entry (no icon to put the dot on).
 */
class ItemFilter(private val context: Context) {
    private val withoutEntry = HashMap<String, Boolean>()

    fun shouldSkip(item: NotificationItem): Boolean {
        val pkg = item.source.packageName
        if (pkg == context.packageName) return true
        if (item.hasMediaStyle() || item.channel.isHidden || !item.channel.canShowBadge) return true
        return withoutEntry.getOrPut(pkg) { hasNoLauncherEntry(pkg) }
    }

    private fun hasNoLauncherEntry(pkg: String): Boolean {
        val pm = context.packageManager
        try {
            pm.getApplicationInfo(pkg, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return pm.getLaunchIntentForPackage(pkg) == null
    }

    /** Forgets the cached launcher entries. */
    fun reset() {
        withoutEntry.clear()
    }
}

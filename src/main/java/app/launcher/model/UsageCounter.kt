package app.launcher.model

import android.app.usage.UsageStatsManager
import android.content.Context
import android.text.format.DateUtils
import dralalio.launcher.core.LauncherComponents

/**
 * Counts app usage of the last week from UsageStatsManager: the total minutes in the foreground
 * and the visible apps used most, most first.
 */
class UsageCounter(private val components: LauncherComponents, private val maxApps: Int = 8) {

    class Result(val minutes: Int, val apps: List<IconSelection>)

    fun compute(now: Long = System.currentTimeMillis()): Result {
        val manager = components.context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
        val stats = manager?.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - DateUtils.WEEK_IN_MILLIS, now).orEmpty()
        val timeByPackage = HashMap<String, Long>()
        for (s in stats) {
            timeByPackage[s.packageName] = (timeByPackage[s.packageName] ?: 0L) + s.totalTimeInForeground
        }
        val minutes = (timeByPackage.values.sum() / DateUtils.MINUTE_IN_MILLIS).toInt()
        val apps = components.storage.getVisibleApps()
            .filter { (timeByPackage[it.appInfo.packageName] ?: 0L) > 0L }
            .sortedByDescending { timeByPackage[it.appInfo.packageName] ?: 0L }
            .take(maxApps)
        return Result(minutes, apps)
    }
}

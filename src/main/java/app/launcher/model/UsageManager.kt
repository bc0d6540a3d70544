/*
 * Keeps the most-used apps page and a stored usage count current. It registers with the launcher
 * timer and apps model on construction. A tick two hours after the last run, or any single item
 * change, recomputes usage on the IO dispatcher, saves the minutes to preferences and pushes the
 * apps into the staged model before updating it.
 */
package app.launcher.model

import android.text.format.DateUtils
import androidx.core.content.edit
import dralalio.launcher.core.LauncherComponents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsageManager(
        private val coreContainer: LauncherComponents,
) : ItemsObserver(arrayOf(ItemPages.PAGE_MOST_USED)),
        LauncherTimer.TickListener
{

    // Starts at zero, so any tick whose time is at least two hours triggers the first update.
    private var lastUpdateTime = 0L

    init {
        coreContainer.homeHolder.timer.addTickListener(this)
        coreContainer.appsModel.addListener(this)
    }

    override fun onTick(
            timeInMillis: Long
    ) {
        if(timeInMillis - lastUpdateTime >= DateUtils.HOUR_IN_MILLIS * 2) {
            updateMostUsedApps()
        }
    }

    fun isHighUsage(): Boolean {
        // Float division with a strict check: 3328 / 128 = 26 is high, but 3200 / 128 = 25 is not.
        return getHighUsageCount() / 128f > 25
    }

    fun getHighUsageCount(): Int {
        return coreContainer.preferences.getInt("dralalio.launcher.key.HIGH_USAGE_COUNT_v2", 0)
    }

    override fun onItemsChanged(
            items: List<IconSelection>,
            boundItems: List<IconSelection>,
            cards: List<IconSelection>
    ) {
        //Nothing to do
    }

    override fun onItemChanged(
            position: Int,
            item: IconSelection
    ) {
        super.onItemChanged(position, item)

        updateMostUsedApps()
    }

    override fun onHidden() {
        //Nothing to do
    }

    fun updateMostUsedApps() {
        // Stamped before the coroutine starts, so ticks measure from the request, not from
        // completion.
        lastUpdateTime = System.currentTimeMillis()

        coreContainer.launch {
            val counter = UsageCounter(coreContainer)
            val output = withContext(Dispatchers.IO) {
                counter.compute()
            }

            // Update prefs
            coreContainer.preferences.edit {
                putInt("dralalio.launcher.key.HIGH_USAGE_COUNT_v2", output.minutes)
            }

            // Update the most used apps
            coreContainer.appsModel.staged.setItems(output.apps)
            coreContainer.appsModel.update()
        }
    }

    companion object {
    }

}

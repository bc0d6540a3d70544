/*
 * Checks the ticker a fresh container hands out: its listeners get ticks only while HomeActivity
 * is started, and its clock and date text follow the 12/24-hour setting and time-zone broadcasts.
 * freshApp builds one container per test instance, with BOOT_STATE stored as 1. broadcast drains
 * the main looper, so receivers have run before the next assertion. restoreZone undoes the
 * JVM-wide default zone that the second test changes.
 */
package app.launcher.model

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.text.format.DateFormat
import dralalio.launcher.freshContainer
import dralalio.launcher.ui.HomeActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ClockTest {
    /**
     * Captured when the test instance is built, before any test body runs, so restoreZone can put
     * back the host zone.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * The time-zone extra is added only when a zone is given, and idling the main looper delivers
     * the broadcast before the method returns.
     */
    private fun broadcast(action: String, zone: String? = null) {
        freshApp.context.sendBroadcast(Intent(action).apply { zone?.let { putExtra("time-zone", it) } })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * commit writes synchronously, so the preference is in place before the ticker or any activity
     * reads it.
     */
    private val freshApp by lazy { freshContainer().also { it.preferences.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1).commit() } }

    /**
     * The counts trace the start/stop rule. There is no tick before the activity exists, one on
     * setup, and one each for TICK and TIME_CHANGED, making 3. There is none while stopped, one on
     * restart, making 4, and nothing at all once the container is disposed.
     */
    @Test
    fun listenersTickOnlyWhileHomeIsShown() {
        val clock = freshApp.ticker()
        val ticks = ArrayList<Long>()
        clock.addListener { ticks += it }
        broadcast(Intent.ACTION_TIME_TICK)
        assertTrue(ticks.isEmpty())
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertEquals(1, ticks.size)
        broadcast(Intent.ACTION_TIME_TICK)
        broadcast(Intent.ACTION_TIME_CHANGED)
        assertEquals(3, ticks.size)
        home.pause().stop()
        broadcast(Intent.ACTION_TIME_TICK)
        assertEquals(3, ticks.size)
        home.start()
        assertEquals(4, ticks.size)
        freshApp.dispose()
        broadcast(Intent.ACTION_TIME_TICK)
        home.pause().stop().start()
        assertEquals(4, ticks.size)
    }

    @Test
    fun formatsIn12And24HoursAndFollowsZoneChanges() {
        // UTC and 24-hour mode fix the expected strings whatever the host settings are.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        ShadowSettings.set24HourTimeFormat(true)
        val clock = freshApp.ticker()
        val t = 1_700_000_000_000L
        assertEquals("22:13", clock.formatClock(t).toString())
        assertEquals("Tue, Nov 14", clock.formatDate(t).toString())
        ShadowSettings.set24HourTimeFormat(false)
        // Notifying the URI of the 12/24 setting is what makes the clock read the setting again;
        // the idle delivers that observer callback.
        freshApp.context.contentResolver.notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("10:13 PM", clock.formatClock(t).toString())

        freshApp.home.homeController.notifyTick(0)
        // The expected set takes Tokyo time both before and after the broadcast, because the
        // minute may roll over between the two reads; the offset is 9 × 3,600,000 = 32,400,000 ms.
        val tokyo = { DateFormat.format("h:mm", Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))).toString() }
        val before = tokyo()
        broadcast(Intent.ACTION_TIMEZONE_CHANGED, "Asia/Tokyo")
        val expected = setOf(before, tokyo())
        assertEquals(9 * 3_600_000, clock.timeZoneOffset)
        assertTrue("${clock.currentTime} not in $expected", clock.currentTime.toString() in expected)
    }
}

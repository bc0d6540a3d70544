/*
 * Checks the application's dependency container across one start and terminate cycle under
 * Robolectric. Startup must produce a single container, returned both by obtainDependencies and by
 * appContainer, whose component and module fields hold a fixed, ordered set of objects and whose
 * timer ticks. onTerminate must then undo everything the test set up: it runs each registered
 * disposable once, cancels the container's coroutine Job, unregisters the clock-format observer
 * and stops the ticks. getHomeScreen has to run before termination, because that call is what
 * registers the observer.
 */
package dralalio.launcher.core

import android.os.Looper
import android.provider.Settings
import dralalio.launcher.freshContainer
import kotlinx.coroutines.Job
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startBuildsOneContainerAndTerminateDisposesIt() {
        val app = RuntimeEnvironment.getApplication() as LauncherApplication
        // Robolectric creates the application before the test body runs, so initialization has
        // already happened before freshContainer resets it.
        assertTrue(LauncherApplication.isInitialized)
        val c = freshContainer()
        // A second lookup must hand back the cached container rather than build a new one.
        assertSame(c, LauncherApplication.obtainDependencies(app))
        assertSame(c, app.appContainer)
        // Every declared field of both holder classes is read reflectively in declaration order,
        // so reordering or adding fields breaks the positional list comparison below, and a field
        // still null fails the !! check.
        val modules = listOf(LauncherComponents::class.java, LauncherModules::class.java).flatMap { type ->
            type.declaredFields.map { it.isAccessible = true; it.get(c)!!.javaClass.simpleName }
        }
        assertEquals(listOf("NotificationCenter", "PurchaseState", "DialogFlags", "FontManager", "ItemRepository",
            "LauncherHost", "LauncherUi", "LockScreen", "UpdatePrompt", "CalendarDataSource", "WeatherManager",
            "UsageManager", "ContactsManager", "AppsManager", "SesameManager", "ShortcutListener"), modules)
        assertSame(c.ticker(), c.tickSource)

        var ticks = 0
        c.timer.addTickListener { ticks++ }
        val looper = shadowOf(Looper.getMainLooper())
        // The main looper is paused, so one minute of fake time is what lets the timer fire.
        looper.idleFor(Duration.ofMinutes(1))
        assertTrue(ticks > 0)
        var disposed = 0
        c.registerDisposable(object : Disposable {
            override fun dispose() { disposed++ }
        })
        c.getHomeScreen()
        val clockSetting = Settings.System.getUriFor("time_12_24")
        assertEquals(1, shadowOf(app.contentResolver).getContentObservers(clockSetting).size)

        app.onTerminate()
        assertEquals(1, disposed)
        assertTrue(c.coroutineContext[Job]!!.isCancelled)
        assertTrue(shadowOf(app.contentResolver).getContentObservers(clockSetting).isEmpty())
        // Because the count is captured first, two more fake minutes adding no ticks shows that
        // the timer was stopped.
        val before = ticks
        looper.idleFor(Duration.ofMinutes(2))
        assertEquals(before, ticks)
    }
}

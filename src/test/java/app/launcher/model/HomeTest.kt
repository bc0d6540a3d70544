/*
 * Drives HomeActivity on a fresh container per test and checks the rows the home screen builds,
 * how most-used rows reorder, how window size and insets feed the workspace metrics, and how home
 * actions reach the activity. install registers fake launcher activities through the shadow
 * package manager. use feeds foreground minutes to the shadow UsageStatsManager. settle and put
 * advance virtual time, so posted and delayed work and preference listeners have run before each
 * assertion.
 */
package app.launcher.model

import android.app.usage.UsageStatsManager
import app.launcher.model.HomeAction.*
import app.launcher.model.RowType.*
import android.content.*
import android.graphics.Insets
import android.net.Uri
import android.os.Looper
import android.provider.AlarmClock
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.AppContainer
import dralalio.launcher.freshContainer
import dralalio.launcher.stream.NiagaraStreamActivity
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.WidgetHsi
import dralalio.launcher.widget.WidgetRecord
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Replaced in setUp; the widget test replaces it again after seeding, so that the new
     * container loads the seeded widget.
     */
    private lateinit var app: AppContainer

    @Before
    fun setUp() {
        app = freshContainer().also { it.preferences.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1).commit() }
    }

    /**
     * Every installed app gets a MAIN/LAUNCHER filter. The optional extra filter is what lets an
     * app fill a role row such as search, alarm or calendar. packageAdded informs the container
     * without a broadcast.
     */
    private fun install(pkg: String, filter: IntentFilter? = null) {
        val spm = shadowOf(app.context.packageManager)
        val cn = ComponentName(pkg, "$pkg.Main")
        spm.addActivityIfNotPresent(cn)
        spm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        filter?.let { spm.addIntentFilterForActivity(cn, it) }
        app.appChanges().packageAdded(pkg)
    }

    /**
     * idleFor rather than idle, so tasks posted with a delay of up to 300 ms also run.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * apply writes asynchronously; the settle afterwards lets preference listeners update the
     * rows.
     */
    private fun put(key: String, value: Boolean) = app.preferences.edit().putBoolean("dralalio.launcher.key.$key", value).apply().also { settle() }

    /**
     * Package names of the HomeInfoHsi rows only, in screen order; the header and other row kinds
     * are skipped.
     */
    private fun pkgs(screen: HomeScreen) = screen.rows().filterIsInstance<HomeInfoHsi>().map { it.item().itemDescriptor.packageName }

    @Test
    fun homeShowsSortedRowsThatFollowSettingsAndApps() {
        install("com.search", IntentFilter(Intent.ACTION_WEB_SEARCH))
        install("com.clock", IntentFilter(AlarmClock.ACTION_SHOW_ALARMS))
        install("com.cal", IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_APP_CALENDAR) })
        install("com.other")
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        settle()
        val screen = activity.homeScreen()
        val list = activity.homeList()
        // Rows come out in role order, not install order, and com.other, which matches no role
        // filter, gets no row.
        assertEquals(listOf(SEARCH, AT_A_GLANCE, CLOCK, CALENDAR), screen.rows().map { it.rowType() })
        assertEquals(listOf("com.search", "com.clock", "com.cal"), pkgs(screen))
        assertEquals(4, list.adapter!!.itemCount)
        // Child 1 of the first row's view is taken as its label, so this depends on the row
        // layout.
        fun label() = (list.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup).getChildAt(1)
        assertEquals(View.VISIBLE, label().visibility)
        put("HIDE_DESKTOP_LABELS", true)
        assertEquals(View.GONE, label().visibility)

        fun header() = screen.rows().filterIsInstance<AtAGlanceHsi>().single()
        assertTrue(header().showsClock() && header().showsCalendar())
        put("SHOW_CLOCK", false)
        assertFalse(header().showsClock())
        put("SHOW_CALENDAR", false)
        assertFalse(header().showsCalendar())
        put("SHOW_CLOCK", true)
        put("SWAP_CLOCK_WITH_WIDGET", true)
        // With the swap on, the clock stays hidden even though SHOW_CLOCK is true again.
        assertTrue(header().isSwapped() && !header().showsClock())
        assertNull(screen.currentGoogleButton())
        put("GOOGLE_BUTTON", true)
        assertNotNull(screen.currentGoogleButton())

        // Only the broadcast is sent; the com.clock row still disappears and the adapter drops to
        // three items.
        app.context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.clock")))
        settle()
        assertEquals(listOf("com.search", "com.cal"), pkgs(screen))
        assertEquals(3, list.adapter!!.itemCount)
    }

    /**
     * Each pair adds a one-hour usage record for com.<name> with that many foreground minutes,
     * e.g. 30 becomes 1,800,000 ms. The usage manager then recomputes most-used apps.
     */
    private fun use(vararg minutes: Pair<String, Int>) {
        val usage = shadowOf(app.context.getSystemService(UsageStatsManager::class.java))
        val now = System.currentTimeMillis()
        for ((p, m) in minutes) usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
            .setPackageName("com.$p").setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now).setTotalTimeInForeground(m * 60_000L).build())
        app.usageManager.updateMostUsedApps()
    }

    @Test
    fun mostUsedMovesKeepRowsInComparatorOrder() {
        for (p in listOf("a", "b", "c", "d")) install("com.$p")
        use("a" to 30, "b" to 20, "c" to 10)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val screen = activity.homeScreen()
        val rows = screen.rows()
        // rows is captured once and then polled, so the test relies on rows() returning the list
        // the screen keeps updating.
        await { rows.size == 5 }
        // Only the three apps with usage get MOST_USED rows, since com.d has none yet, and the
        // info row sorts last.
        assertEquals(listOf(AT_A_GLANCE, MOST_USED, MOST_USED, MOST_USED, MOST_USED_INFO), rows.map { it.rowType() })
        val moves = ArrayList<Pair<Int, Int>>()
        activity.homeList().adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) { moves += from to to }
        })
        use("b" to 40, "c" to 40, "d" to 45)
        await { pkgs(screen) == listOf("com.b", "com.c", "com.d", "com.a") }
        // Sorting again with HsiComparator must leave the live list unchanged. The whole reorder
        // must reach the observer as a single move, from adapter position 1 to 3.
        assertEquals(rows.sortedWith(HomeScreen.HsiComparator()), rows)
        assertEquals(MOST_USED_INFO, rows.last().rowType())
        assertEquals(listOf(1 to 3), moves)
        assertEquals(rows.size, activity.homeList().adapter!!.itemCount)
    }

    /**
     * A fixed 360×760 dp window gives the root layout a real height for the metrics to read.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    fun windowFeedsTheMetricsSoTheSwappedWidgetTakesTheClocksPlace() {
        // The widget record is written before the container is created, so the new container loads
        // it.
        seed { it.getWidgetProvider().save(WidgetRecord(7, 42, "w/.P", 1, 2)) }
        app = freshContainer()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        settle()
        val root = activity.rootLayout()
        val metrics = app.metrics()
        assertTrue(root.height > 0)
        assertEquals(root.height, metrics.getHeight())
        val top = metrics.getCurrentTopPadding()
        assertTrue(top > 0 && metrics.getToolbarHeight() > 0 && metrics.getFavoritesTopPadding() > 0)
        fun rows() = activity.homeScreen().rows()
        // The header row is at least as tall as the top padding the metrics report.
        val header = activity.homeList().findViewHolderForAdapterPosition(rows().indexOfFirst { it is AtAGlanceHsi })!!.itemView
        assertTrue(header.height >= top)

        put("SWAP_CLOCK_WITH_WIDGET", true)
        val widget = rows().filterIsInstance<WidgetHsi>().single()
        val at = rows().indexOf(widget)
        assertTrue(widget.isSwapped())
        // The swapped widget reports AT_A_GLANCE as its row type, and the row right after it does
        // too.
        assertEquals(listOf(AT_A_GLANCE, AT_A_GLANCE), rows().subList(at, at + 2).map { it.rowType() })
        // A widget taller than the offset the swap leaves keeps at least its own height.
        assertTrue(metrics.getCurrentTopPadding() < widget.item().height())
        val widgetRow = activity.homeList().findViewHolderForAdapterPosition(at)!!.itemView
        assertTrue(widgetRow.height >= widget.item().height())
        put("SWAP_CLOCK_WITH_WIDGET", false)
        // Turning the swap off restores the exact earlier top padding and moves the widget back to
        // the last row, unswapped.
        assertEquals(top, metrics.getCurrentTopPadding())
        assertTrue(rows().last() is WidgetHsi && !(rows().last() as WidgetHsi).isSwapped())

        // Insets of 100 top and 50 bottom come off the root height, e.g. a 1,500 px root leaves
        // 1,350 usable.
        root.dispatchApplyWindowInsets(WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 100, 0, 50)).build())
        settle()
        assertEquals(100 to 50, metrics.insetTop to metrics.insetBottom)
        assertEquals(root.height - 150, metrics.usableHeight)
    }

    @Test
    fun removedAppLeavesMostUsedRowsAtOnce() {
        for (p in listOf("a", "b", "c")) install("com.$p")
        use("a" to 30, "b" to 20, "c" to 10)
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup().get().homeScreen()
        await { pkgs(screen) == listOf("com.a", "com.b", "com.c") }
        // The activity is removed before the broadcast. After one settle, the most-used rows, the
        // stored most-used list and the item table all drop com.b.
        shadowOf(app.context.packageManager).removeActivity(ComponentName("com.b", "com.b.Main"))
        app.context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.b")))
        settle()
        assertEquals(listOf("com.a", "com.c"), pkgs(screen))
        assertEquals(2, app.storage.mostUsed().items().size)
        assertNull(app.database.getItemDao().findByName("com.b/com.b.Main"))
    }

    /**
     * Polls up to 300 times. Each round advances 300 ms of virtual time and sleeps 10 ms of real
     * time for background threads; after that the test fails.
     */
    private fun await(cond: () -> Boolean) {
        repeat(300) { settle(); if (cond()) return; Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    @Test
    fun actionsReachTheirTargetsOnce() {
        val ctl = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = ctl.get()
        val home = app.home.homeController
        // emitAction reaches a started activity at once; a non-String payload for SET_TEXT leaves
        // the text as it was.
        home.emitAction(SET_TEXT, "weather")
        assertEquals("weather", activity.searchBar().text.toString())
        home.emitAction(SET_TEXT, 42)
        assertEquals("weather", activity.searchBar().text.toString())
        // PANEL_NOTIFY after SHOW_PANEL leaves both the activity's panel and the container's panel
        // tracker open.
        home.emitAction(SHOW_PANEL)
        home.emitAction(PANEL_NOTIFY)
        assertTrue(activity.panel().isOpen() && app.panelTracker().isOpen())
        home.emitAction(HIDE_PANEL)
        assertFalse(activity.panel().isOpen())
        home.emitAction(HIDE_BAR)
        assertTrue(activity.isBarHidden())
        home.emitAction(OPEN_MENU)
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu())
        home.emitAction(OPEN_CHOOSER)
        assertEquals(View.VISIBLE, activity.dialogParent().visibility)
        home.emitAction(SESAME_DIALOG)
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
        home.emitAction(WIDGET_ACTION)
        assertEquals("android.appwidget.action.APPWIDGET_PICK", shadowOf(activity).nextStartedActivity.action)

        // While the activity is stopped, queued actions start nothing. On resume, OPEN_STREAM,
        // though queued twice, starts the stream activity only once, and SHOW_BAR is applied.
        ctl.pause().stop()
        home.queueAction(OPEN_STREAM)
        home.queueAction(SHOW_BAR)
        home.queueAction(OPEN_STREAM)
        assertNull(shadowOf(activity).nextStartedActivity)
        ctl.start().resume()
        assertEquals(NiagaraStreamActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isBarHidden())
        home.queueAction(HIDE_BAR)
        assertNull(shadowOf(activity).nextStartedActivity)

        // A second activity shows an empty search bar, so earlier SET_TEXT emissions are not
        // replayed to it.
        val second = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals("", second.searchBar().text.toString())
        // A throwing observer leaves its LiveData stuck: each NON_HOME check goes last on its own stream.
        assertThrows(SwitchCaseException::class.java) { home.emitAction(NON_HOME_CALLBACK) }
        assertThrows(SwitchCaseException::class.java) { home.queueAction(NON_HOME_EVENT) }
    }
}

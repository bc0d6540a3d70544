package app.launcher.model

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.net.Uri
import android.os.Looper
import android.provider.AlarmClock
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.AppContainer
import dralalio.launcher.freshContainer
import dralalio.launcher.stream.NiagaraStreamActivity
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.SwitchCaseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var app: AppContainer

    @Before
    fun setUp() {
        app = freshContainer()
    }

    private fun install(pkg: String, filter: IntentFilter? = null) {
        val spm = shadowOf(app.context.packageManager)
        val cn = ComponentName(pkg, "$pkg.Main")
        spm.addActivityIfNotPresent(cn)
        spm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        filter?.let { spm.addIntentFilterForActivity(cn, it) }
        app.appChanges().packageAdded(pkg)
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun put(key: String, value: Boolean) {
        app.preferences.edit().putBoolean("dralalio.launcher.key.$key", value).apply()
        settle()
    }

    private fun pkgs(screen: HomeScreen) = screen.queueAction().filterIsInstance<HomeInfoHsi>().map { it.item().itemDescriptor.packageName }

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
        assertEquals(listOf(RowType.SEARCH, RowType.AT_A_GLANCE, RowType.CLOCK, RowType.CALENDAR), screen.queueAction().map { it.rowType() })
        assertEquals(listOf("com.search", "com.clock", "com.cal"), pkgs(screen))
        assertEquals(4, list.adapter!!.itemCount)
        fun label() = (list.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup).getChildAt(1)
        assertEquals(View.VISIBLE, label().visibility)
        put("HIDE_DESKTOP_LABELS", true)
        assertEquals(View.GONE, label().visibility)

        fun header() = screen.queueAction().filterIsInstance<AtAGlanceHsi>().single()
        assertTrue(header().showsClock() && header().showsCalendar())
        put("SHOW_CLOCK", false)
        assertFalse(header().showsClock())
        put("SHOW_CALENDAR", false)
        assertFalse(header().showsCalendar())
        put("SHOW_CLOCK", true)
        put("SWAP_CLOCK_WITH_WIDGET", true)
        assertTrue(header().isSwapped() && !header().showsClock())
        assertNull(screen.currentGoogleButton())
        put("GOOGLE_BUTTON", true)
        assertNotNull(screen.currentGoogleButton())
        assertEquals(4, screen.queueAction().size)

        shadowOf(app.context.packageManager).removePackage("com.clock")
        app.context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.clock")))
        settle()
        assertEquals(listOf("com.search", "com.cal"), pkgs(screen))
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun mostUsedMovesKeepRowsInComparatorOrder() {
        for (p in listOf("a", "b", "c", "d")) install("com.$p")
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val screen = activity.homeScreen()
        val moves = ArrayList<Pair<Int, Int>>()
        activity.homeList().adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                moves += fromPosition to toPosition
            }
        })
        val apps = app.itemRepository().getVisibleApps().associateBy { it.itemDescriptor.packageName }
        fun rank(vararg p: String) {
            app.itemRepository().mostUsed().itemDescriptor.setNotifications(p.map { apps.getValue("com.$it") })
            app.itemRepository().mostUsed().update()
            settle()
        }
        rank("a", "b", "c")
        val rows = screen.queueAction()
        assertEquals(listOf(RowType.AT_A_GLANCE, RowType.MOST_USED, RowType.MOST_USED, RowType.MOST_USED, RowType.MOST_USED_INFO),
            rows.map { it.rowType() })
        rank("b", "c", "d", "a")
        assertEquals(listOf("com.b", "com.c", "com.d", "com.a"), pkgs(screen))
        assertEquals(rows.sortedWith(HomeScreen.HsiComparator()), rows)
        assertEquals(RowType.MOST_USED_INFO, rows.last().rowType())
        assertEquals(listOf(1 to 3), moves)
        assertEquals(rows.size, activity.homeList().adapter!!.itemCount)
    }

    @Test
    fun actionsReachTheirTargetsOnce() {
        val ctl = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val a = ctl.get()
        val home = app.home.homeController
        home.emitAction(HomeAction.SET_TEXT, "weather")
        assertEquals("weather", a.searchBar().text.toString())
        home.emitAction(HomeAction.SET_TEXT, 42)
        assertEquals("weather", a.searchBar().text.toString())
        home.emitAction(HomeAction.SHOW_PANEL)
        home.emitAction(HomeAction.PANEL_NOTIFY)
        assertTrue(a.panel().isOpen() && app.panelTracker().isOpen())
        home.emitAction(HomeAction.HIDE_PANEL)
        assertFalse(a.panel().isOpen())
        home.emitAction(HomeAction.HIDE_BAR)
        assertTrue(a.isBarHidden())
        home.emitAction(HomeAction.OPEN_MENU)
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu())
        home.emitAction(HomeAction.OPEN_CHOOSER)
        assertEquals(View.VISIBLE, a.dialogParent().visibility)
        home.emitAction(HomeAction.SESAME_DIALOG)
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
        home.emitAction(HomeAction.WIDGET_ACTION)
        assertEquals("android.appwidget.action.APPWIDGET_PICK", shadowOf(a).nextStartedActivity.action)
        home.emitAction(HomeAction.MOVE_POINT, Point(3, 4))

        ctl.pause().stop()
        home.queueAction(HomeAction.OPEN_STREAM)
        home.queueAction(HomeAction.SHOW_BAR)
        home.queueAction(HomeAction.OPEN_STREAM)
        assertNull(shadowOf(a).nextStartedActivity)
        ctl.start().resume()
        assertEquals(NiagaraStreamActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(a.isBarHidden())
        home.queueAction(HomeAction.HIDE_BAR)
        assertNull(shadowOf(a).nextStartedActivity)

        val second = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals("", second.searchBar().text.toString())
        assertThrows(SwitchCaseException::class.java) { home.emitAction(HomeAction.NON_HOME_CALLBACK) }
        assertThrows(SwitchCaseException::class.java) { home.emitAction(HomeAction.NON_HOME_EVENT) }
    }
}

package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.app.Person
import android.app.RemoteInput
import android.content.Intent
import android.os.Process
import android.preference.PreferenceManager
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.launcher.model.ItemDescriptor
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import common.LauncherFlags
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.freshContainer
import dralalio.launcher.ui.HomeActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import model.NotificationHistory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNotificationListenerService

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var container: AppContainer
    private val dotsKey = "dralalio.launcher.key.NOTIFICATION_DOTS"

    @Before
    fun setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(dotsKey, true).commit()
        container = freshContainer()
        NotificationHistory.clear()
    }

    @After
    fun tearDown() {
        NotificationListener.release()
        NotificationListener.instance = null
        LauncherFlags.blocked = false
    }

    private fun note(title: String = "t", text: String = "x", category: String? = null, group: String? = null,
                     summary: Boolean = false, build: Notification.Builder.() -> Unit = {}) =
        Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title)
            .setContentText(text).setCategory(category).setGroup(group).setGroupSummary(summary).apply(build).build()

    private fun sbn(pkg: String, id: Int, n: Notification = note(), time: Long = 1000L + id) =
        StatusBarNotification(pkg, pkg, id, null, 10000, 0, n, Process.myUserHandle(), null, time)

    private fun rank(s: StatusBarNotification, importance: Int = 3, badge: Boolean = true, suspended: Boolean = false,
                     actions: List<Notification.Action> = emptyList()) = Ranking().apply {
        populate(s.key, 0, true, 0, 0, importance, null, null, null, ArrayList(), ArrayList(), badge, 0, suspended, 0L,
            false, ArrayList(actions), ArrayList(), false, false, false, null, 0, false, 0, false)
    }

    private fun map(vararg r: Ranking) = RankingMap(arrayOf(*r))
    private fun item(s: StatusBarNotification, r: Ranking = rank(s)) = NotificationItem(app, s, RankingInfo(s, r))
    private fun desc(pkg: String) = ItemDescriptor(pkg, Process.myUserHandle())
    private fun advance(ms: Long) = shadowOf(app.mainLooper).idleFor(Duration.ofMillis(ms))

    private fun connect() = Robolectric.buildService(NotificationListener::class.java).create().get()
        .also { it.onListenerConnected(); ShadowLooper.idleMainLooper() }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun postsRemovalsRankingAndDotsThroughTheService() {
        val events = mutableListOf<String>()
        container.notificationHub().addListener(object : NotificationHub.Listener {
            override fun onItemStateChanged(item: ItemDescriptor, isRemoval: Boolean) { events += "${item.packageName}:$isRemoval" }
            override fun onMediaChanged(info: MediaTracker.MediaInfo?) {}
        })
        val service = connect()
        val a = sbn("com.chat", 1)
        val b = sbn("com.mail", 2)
        val quiet = sbn("com.quiet", 3)
        service.onNotificationPosted(a, map(rank(a), rank(b), rank(quiet, badge = false)))
        service.onNotificationPosted(b, null)
        service.onNotificationPosted(quiet, null)
        advance(200)
        assertTrue(service.store.getGroups().isEmpty())
        advance(60)
        assertEquals(setOf("com.chat", "com.mail"), service.store.getGroups().map { it.descriptor.packageName }.toSet())
        val hub = container.notificationHub()
        assertTrue(hub.hasDot(desc("com.chat")) && hub.hasDot(desc("com.mail")) && !hub.hasDot(desc("com.quiet")))
        assertTrue("com.chat:false" in events)

        service.onNotificationRankingUpdate(map(rank(a, importance = 4), rank(b)))
        assertEquals(4, service.store.getGroup(desc("com.chat"))!!.items.single().channel.priority)

        service.onNotificationRemoved(b)
        advance(260)
        assertFalse(hub.hasDot(desc("com.mail")))
        assertTrue("com.mail:true" in events)

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(dotsKey, false).commit()
        assertTrue(service.store.getGroups().isEmpty())
        assertFalse(hub.hasDot(desc("com.chat")))
    }

    @Test
    fun removalFlushesPostsAndDismissCancelsLoneChildSummary() {
        val service = connect()
        val shadow = Shadow.extract<ShadowNotificationListenerService>(service)
        val sum = sbn("com.chat", 1, note(group = "g", summary = true))
        val c1 = sbn("com.chat", 2, note(group = "g"))
        val c2 = sbn("com.chat", 3, note(group = "g"))
        listOf(sum, c1, c2).forEach { shadow.addActiveNotification(it) }
        service.onNotificationPosted(sum, map(rank(sum), rank(c1), rank(c2)))
        service.onNotificationPosted(c1, null)
        service.onNotificationPosted(c2, null)
        service.onNotificationRemoved(sbn("com.other", 9))
        val group = service.store.getGroup(desc("com.chat"))!!
        assertEquals(listOf(1, 2, 3), group.items.map { it.statusBarNotification.id })

        assertTrue(service.dismiss(group.items.first { it.key == c1.key }))
        assertEquals(listOf(sum.key, c2.key), service.activeNotifications.map { it.key })
        service.onNotificationRemoved(c1)
        advance(260)
        service.dismiss(group.items.first { it.key == c2.key })
        assertTrue(service.activeNotifications.isEmpty())
    }

    @Test
    fun styleLevelsDismissRulesAndChronology() {
        fun level(i: NotificationItem) = if (i.isMessagingStyle()) 3 else if (i.isHighPriority()) 2 else if (i.hasStyleType()) 1 else 0
        val msg = sbn("p", 1, note(category = Notification.CATEGORY_MESSAGE))
        val action = Notification.Action.Builder(null, "Do", null).build()
        assertEquals(listOf(0, 3, 1, 2, 1, 1, 1, 3), listOf(
            item(sbn("p", 1, note { setStyle(Notification.MediaStyle()) })), item(msg), item(msg, rank(msg, importance = 1)),
            item(sbn("p", 1)), item(sbn("p", 1, note(category = Notification.CATEGORY_SYSTEM))),
            item(sbn("p", 1, note(category = Notification.CATEGORY_MESSAGE) { setOngoing(true) })),
            item(msg, rank(msg, suspended = true)),
            sbn("p", 1, note(category = Notification.CATEGORY_SYSTEM)).let { item(it, rank(it, actions = listOf(action))) },
        ).map(::level))

        val plain = sbn("p", 1)
        assertTrue(item(plain).isDismissible())
        assertFalse(item(plain, rank(plain, importance = 4)).isDismissible())
        LauncherFlags.blocked = true
        assertTrue(item(plain, rank(plain, importance = 4)).isDismissible())
        assertFalse(item(sbn("p", 1, note { setOngoing(true) })).isDismissible())
        LauncherFlags.blocked = false
        assertTrue(item(sbn("p", 1, note(category = Notification.CATEGORY_SOCIAL))).isDismissible())
        assertFalse(item(sbn("p", 1, note(category = Notification.CATEGORY_EMAIL))).isDismissible())

        val grouped = item(sbn("p", 1, note(group = "a")))
        val loose = item(sbn("p", 2))
        assertTrue(grouped.compareChronology(loose) && !loose.compareChronology(grouped))
        assertTrue(item(sbn("p", 3, note(group = "b"))).compareChronology(grouped))
        assertTrue(item(sbn("p", 4, note(group = "a", summary = true))).compareChronology(grouped))
        val high = sbn("p", 5, note(group = "a"))
        assertTrue(item(high, rank(high, importance = 4)).compareChronology(grouped))
        val sorted = item(sbn("p", 6, note(group = "a") { setSortKey("k") }))
        assertTrue(sorted.compareChronology(grouped) && !grouped.compareChronology(sorted))
        assertTrue(item(sbn("p", 7, note(group = "a") { setSortKey("a") })).compareChronology(sorted))
        val newer = item(sbn("p", 8, note(group = "a") { setSortKey("s"); setWhen(5000) }))
        val older = item(sbn("p", 9, note(group = "a") { setSortKey("s"); setWhen(10) }))
        assertTrue(newer.compareChronology(older) && !older.compareChronology(newer))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun replyDialogBindsItemAndSendsRemoteInput() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val input = RemoteInput.Builder("reply").setChoices(arrayOf("Yes", "No")).build()
        val intent = PendingIntent.getBroadcast(app, 1, Intent("test.REPLY"), PendingIntent.FLAG_MUTABLE)
        val s = sbn("com.chat", 1, note("Ann", "hi", Notification.CATEGORY_MESSAGE) {
            addAction(Notification.Action.Builder(null, "Reply", intent).addRemoteInput(input).build())
            setStyle(Notification.MessagingStyle(Person.Builder().setName("me").build())
                .addMessage("See you at 5", 1L, Person.Builder().setName("Ann").build()))
        })
        val reply = ReplyChip.find(item(s))!!
        assertTrue(container.itemDescriptor.isPersistable(reply))
        val root = activity.findViewById<View>(R.id.action_root_view)
        val list = root.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 1080, list.measuredHeight)
        val row = list.getChildAt(0) as ViewGroup
        assertEquals("Ann", row.findViewById<TextView>(R.id.notification_title).text.toString())
        assertEquals("See you at 5", row.findViewById<TextView>(R.id.notification_text).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.notification_end_icon).visibility)
        val chips = row.findViewById<ChipGroup>(R.id.notification_chip_group)
        assertEquals(listOf("Reply", "Yes", "No"), (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() })

        chips.getChildAt(1).performClick()
        fun sent() = RemoteInput.getResultsFromIntent(shadowOf(app).broadcastIntents.last()).getCharSequence("reply").toString()
        assertEquals("Yes", sent())
        val edit = root.findViewById<EditText>(R.id.reply_edit_text)
        edit.setText("On my way")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals("On my way", sent())
        assertEquals("On my way", container.notificationCache.stateRef)
        assertEquals(View.GONE, root.visibility)
    }

    @Test
    fun smartActionsAndHistoryDialog() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val service = connect()
        val s = sbn("com.chat", 1, note("Ann", "Call 555-123-4567 or ann@example.com, see example.org", Notification.CATEGORY_MESSAGE))
        service.onNotificationPosted(s, map(rank(s)))
        advance(260)
        runBlocking { service.addCustomSmartActions(desc("com.chat")) }
        assertEquals(listOf("555-123-4567", "ann@example.com", "example.org"),
            service.store.getGroup(desc("com.chat"))!!.items.single().actions.map { it.title.toString() })

        container.notifications.dumpHistory()
        fun shown() = texts(activity.dialogParent()).any { "[msg] messaging - com.chat" in it }
        repeat(50) { if (!shown()) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        assertTrue(texts(activity.dialogParent()).toString(), shown())
    }
}

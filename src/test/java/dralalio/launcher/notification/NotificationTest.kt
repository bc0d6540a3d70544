/*
 * Tests the notification path from the listener service to the UI. Posts, removals and ranking
 * updates are batched into a store of per-package groups, which then tells NotificationHub
 * listeners and updates dots. The file also covers how dismissing children affects a group
 * summary, how NotificationItem rates style level, dismissibility and ordering, and the reply,
 * smart-action and history views inside HomeActivity. Setup turns the dots preference on before
 * building the container and clears NotificationHistory. Teardown releases the listener's static
 * instance and resets LauncherFlags.blocked, so no test sees another's state.
 */
package dralalio.launcher.notification

import android.app.*
import android.content.Intent
import android.os.Process
import android.preference.PreferenceManager
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import android.view.*
import android.view.inputmethod.EditorInfo
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import app.launcher.model.ItemDescriptor
import com.google.android.material.chip.*
import common.LauncherFlags
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.freshContainer
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.RankingInfo
import java.time.Duration
import kotlinx.coroutines.runBlocking
import model.NotificationHistory
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var container: AppContainer
    private val dots = "dralalio.launcher.key.NOTIFICATION_DOTS"
    private val chat = ItemDescriptor("com.chat", Process.myUserHandle())
    private val mail = ItemDescriptor("com.mail", Process.myUserHandle())

    @Before
    fun setUp() {
        // commit is synchronous, so the preference is already stored when freshContainer builds
        // the container that reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(dots, true).commit()
        container = freshContainer()
        // NotificationHistory is a shared singleton, so entries from an earlier test would
        // otherwise remain.
        NotificationHistory.clear()
    }

    @After
    fun tearDown() {
        NotificationListener.release()
        NotificationListener.instance = null
        LauncherFlags.blocked = false
    }

    // The build block runs last, so it can override the title, text, category or group set just
    // before it.
    private fun note(title: String = "t", text: String = "x", category: String? = null, group: String? = null,
                     summary: Boolean = false, build: Notification.Builder.() -> Unit = {}) =
        Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title)
            .setContentText(text).setCategory(category).setGroup(group).setGroupSummary(summary).apply(build).build()

    // The package serves as both pkg and opPkg, and the post time is 1000 plus the id, so a higher
    // id means a later post.
    private fun sbn(pkg: String, id: Int, n: Notification = note()) =
        StatusBarNotification(pkg, pkg, id, null, 10000, 0, n, Process.myUserHandle(), null, 1000L + id)

    // This fills a Ranking through the platform's populate call, where only importance, badge,
    // suspended and the action list vary and every other argument is fixed.
    private fun rank(s: StatusBarNotification, importance: Int = 3, badge: Boolean = true, suspended: Boolean = false,
                     actions: List<Notification.Action> = emptyList()) = Ranking().apply {
        populate(s.key, 0, true, 0, 0, importance, null, null, null, ArrayList(), ArrayList(), badge, 0, suspended, 0L,
            false, ArrayList(actions), ArrayList(), false, false, false, null, 0, false, 0, false)
    }

    private fun map(vararg r: Ranking) = RankingMap(arrayOf(*r))
    private fun item(s: StatusBarNotification, r: Ranking = rank(s)) = NotificationItem(app, s, RankingInfo(s, r))
    private fun advance(ms: Long) = shadowOf(app.mainLooper).idleFor(Duration.ofMillis(ms))
    // The service is built by Robolectric and connected, and the looper is drained so that
    // connection work finishes before anything is posted.
    private fun connect() = Robolectric.buildService(NotificationListener::class.java).create().get()
        .also { it.onListenerConnected(); ShadowLooper.idleMainLooper() }

    // This collects the text of every TextView under the view, depth first in child order.
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { texts((v as ViewGroup).getChildAt(it)) }

    @Test
    fun postsRemovalsRankingAndDotsThroughTheService() {
        val events = mutableListOf<String>()
        val hub = container.notificationHub()
        hub.addListener(object : NotificationHub.Listener {
            override fun onItemStateChanged(item: ItemDescriptor, isRemoval: Boolean) { events += "${item.packageName}:$isRemoval" }
            override fun onMediaChanged(info: MediaTracker.MediaInfo?) {}
        })
        val service = connect()
        // Only the first post carries a ranking map, and the two later posts pass null and rely on
        // that earlier map.
        val (chatSbn, mailSbn, quiet) = listOf(sbn("com.chat", 1), sbn("com.mail", 2), sbn("com.quiet", 3))
        service.onNotificationPosted(chatSbn, map(rank(chatSbn), rank(mailSbn), rank(quiet, badge = false)))
        service.onNotificationPosted(mailSbn, null)
        service.onNotificationPosted(quiet, null)
        // After 200 ms nothing has been applied, but by 260 ms the batch has landed, so the batch
        // delay falls between those two values.
        advance(200)
        assertTrue(service.store.getGroups().isEmpty())
        advance(60)
        // The quiet package was ranked without a badge, so only chat and mail become groups, in
        // the order they were posted.
        assertEquals(listOf(chat, mail), service.store.getGroups().map { it.descriptor })
        assertTrue(hub.hasDot(chat) && hub.hasDot(mail) && "com.chat:false" in events)

        // A ranking update takes effect without advancing time: importance 4 becomes the channel
        // priority.
        service.onNotificationRankingUpdate(map(rank(chatSbn, importance = 4), rank(mailSbn)))
        assertEquals(4, service.store.getGroup(chat)!!.items.single().channel.priority)
        service.onNotificationRemoved(mailSbn)
        advance(260)
        assertTrue(!hub.hasDot(mail) && "com.mail:true" in events)
        // Switching dots off while running empties the store and clears the dots immediately.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(dots, false).commit()
        assertTrue(service.store.getGroups().isEmpty() && !hub.hasDot(chat))
    }

    @Test
    fun removalFlushesPostsAndDismissCancelsLoneChildSummary() {
        val service = connect()
        val (sum, c1, c2) = listOf(note(group = "g", summary = true), note(group = "g"), note(group = "g"))
            .mapIndexed { i, n -> sbn("com.chat", i + 1, n) }
        // The shadow service is given these as active notifications so that dismiss can cancel
        // them and activeNotifications reflects the result.
        listOf(sum, c1, c2).forEach { Shadow.extract<ShadowNotificationListenerService>(service).addActiveNotification(it) }
        service.onNotificationPosted(sum, map(rank(sum), rank(c1), rank(c2)))
        service.onNotificationPosted(c1, null)
        service.onNotificationPosted(c2, null)
        // Removing an unrelated package's notification flushes the pending posts at once, which is
        // why the group is already filled without any time advancing.
        service.onNotificationRemoved(sbn("com.other", 9))
        val group = service.store.getGroup(chat)!!
        assertEquals(listOf(1, 2, 3), group.items.map { it.statusBarNotification.id })
        // Dismissing one child while a sibling remains cancels only that child and keeps the
        // summary.
        service.dismiss(group.items[1])
        assertEquals(listOf(sum.key, c2.key), service.activeNotifications.map { it.key })
        service.onNotificationRemoved(c1)
        advance(260)
        // Once c1's removal has been processed, this dismiss leaves no active notifications at
        // all, so the summary goes along with the last child.
        service.dismiss(group.items[1])
        assertTrue(service.activeNotifications.isEmpty())
    }

    @Test
    fun styleLevelsDismissRulesAndChronology() {
        // Each check wins in order. Traced through the list below: MediaStyle gives 0, message
        // gives 3, message at importance 1 gives 1, plain gives 2, system gives 1, an ongoing
        // message gives 1, a suspended message gives 1 and system with an action gives 3.
        fun level(i: NotificationItem) = if (i.isMessagingStyle()) 3 else if (i.isHighPriority()) 2 else if (i.hasStyleType()) 1 else 0
        val msg = sbn("p", 1, note(category = Notification.CATEGORY_MESSAGE))
        val system = sbn("p", 1, note(category = Notification.CATEGORY_SYSTEM))
        assertEquals(listOf(0, 3, 1, 2, 1, 1, 1, 3), listOf(
            item(sbn("p", 1, note { setStyle(Notification.MediaStyle()) })), item(msg), item(msg, rank(msg, importance = 1)),
            item(sbn("p", 1)), item(system), item(sbn("p", 1, note(category = Notification.CATEGORY_MESSAGE) { setOngoing(true) })),
            item(msg, rank(msg, suspended = true)), item(system, rank(system, actions = listOf(Notification.Action.Builder(null, "Do", null).build()))),
        ).map(::level))

        val plain = sbn("p", 1)
        val ongoing = item(sbn("p", 1, note { setOngoing(true) }))
        // Plain at default importance, social and blocked items are dismissible. Importance 4,
        // ongoing and email items are not.
        assertEquals(listOf(true, false, false, true, false), listOf(item(plain), item(plain, rank(plain, importance = 4)), ongoing,
            item(sbn("p", 1, note(category = Notification.CATEGORY_SOCIAL))), item(sbn("p", 1, note(category = Notification.CATEGORY_EMAIL))))
            .map { it.isDismissible() })
        LauncherFlags.blocked = true
        // With the blocked flag set, an importance-4 item becomes dismissible, but an ongoing one
        // still is not.
        assertTrue(item(plain, rank(plain, importance = 4)).isDismissible() && !ongoing.isDismissible())

        fun inGroupA(id: Int, build: Notification.Builder.() -> Unit = {}) = item(sbn("p", id, note(group = "a", build = build)))
        val grouped = inGroupA(1)
        val high = sbn("p", 5, note(group = "a"))
        val keyed = inGroupA(6) { setSortKey("k") }
        // In each pair the first item comes first. Grouped items come before ungrouped, group b
        // before group a, and a summary before its child. A high-importance item comes before a
        // grouped one, a sort key beats no key, key "a" beats "k", and with equal keys the larger
        // when value comes first.
        for ((first, second) in listOf(grouped to item(sbn("p", 2)), item(sbn("p", 3, note(group = "b"))) to grouped,
                item(sbn("p", 4, note(group = "a", summary = true))) to grouped, item(high, rank(high, importance = 4)) to grouped,
                keyed to grouped, inGroupA(7) { setSortKey("a") } to keyed, inGroupA(8) { setSortKey("s"); setWhen(50) } to inGroupA(9) { setSortKey("s"); setWhen(10) }))
            // Checking both directions proves the ordering is strict rather than merely a tie.
            assertTrue(first.compareChronology(second) && !second.compareChronology(first))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun replyBindingSmartActionsAndHistoryInTheHomeActivity() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val input = RemoteInput.Builder("reply").setChoices(arrayOf("Yes", "No")).build()
        val intent = PendingIntent.getBroadcast(app, 1, Intent("test.REPLY"), PendingIntent.FLAG_MUTABLE)
        val s = sbn("com.chat", 1, note("Ann", "hi", Notification.CATEGORY_MESSAGE) {
            addAction(Notification.Action.Builder(null, "Reply", intent).addRemoteInput(input).build())
            setStyle(Notification.MessagingStyle(Person.Builder().setName("me").build())
                .addMessage("See you at 5", 1L, Person.Builder().setName("Ann").build()))
        })
        // The chip is found from the item's reply action, and the dialog opens in the activity's
        // action root view.
        assertTrue(container.notifications.openReplyDialog(ReplyChip.find(item(s))!!))
        val root = activity.findViewById<View>(R.id.action_root_view)
        val list = root.findViewById<RecyclerView>(R.id.recycler_view)
        // An unattached layout pass is forced so the RecyclerView creates its first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 1080, list.measuredHeight)
        val row = list.getChildAt(0)
        // The row shows the title and the latest message, then the reply chip followed by one chip
        // for each remote-input choice.
        assertEquals(listOf("Ann", "See you at 5", "Reply", "Yes", "No"), listOf(R.id.notification_title, R.id.notification_text)
            .map { row.findViewById<TextView>(it).text.toString() } + texts(row.findViewById<ChipGroup>(R.id.notification_chip_group)))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.notification_end_icon).visibility)
        // Clicking chip 1, the first choice, fires the reply intent with that choice as the
        // remote-input result.
        row.findViewById<ChipGroup>(R.id.notification_chip_group).getChildAt(1).performClick()
        fun sent() = RemoteInput.getResultsFromIntent(shadowOf(app).broadcastIntents.last()).getCharSequence("reply").toString()
        assertEquals("Yes", sent())
        val edit = root.findViewById<EditText>(R.id.reply_edit_text)
        edit.setText("On my way")
        // The IME send action sends the typed text, records it as lastReply and hides the reply
        // root.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals(listOf("On my way", "On my way"), listOf(sent(), container.notifications.lastReply))
        assertEquals(View.GONE, root.visibility)

        val service = connect()
        val t = sbn("com.chat", 2, note("Bo", "Call 555-123-4567 or ann@example.com, see example.org", Notification.CATEGORY_MESSAGE))
        service.onNotificationPosted(t, map(rank(t)))
        advance(260)
        runBlocking { service.addCustomSmartActions(chat) }
        // Smart actions are extracted from the text as a phone number, an email and a domain, in
        // the order they appear.
        assertEquals(listOf("555-123-4567", "ann@example.com", "example.org"),
            service.store.getGroup(chat)!!.items.single().actions.map { it.title.toString() })
        container.notifications.dumpHistory()
        fun shown() = texts(activity.window.decorView).any { "[msg] messaging - com.chat" in it }
        // History is rendered asynchronously, so this polls up to 50 times at 20 ms intervals.
        repeat(50) { if (!shown()) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        assertTrue(shown())
        // After dispose, later posts still reach the service but no longer produce dots.
        container.dispose()
        val m = sbn("com.mail", 3)
        service.onNotificationPosted(m, map(rank(m)))
        advance(260)
        assertFalse(container.notificationHub().hasDot(mail))
    }
}

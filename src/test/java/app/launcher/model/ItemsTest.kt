/*
 * Covers item storage end to end: loading apps from the database and the package manager, the DAO
 * and shortcut moves, repository sorting and lookups, usage recounts, workspace metrics,
 * app-selection requests, row binders and the hide-apps flow. The top-level helpers are shared by
 * the package's tests. record builds an ItemRecord whose component is pkg<id>/.Main<id>. seed
 * installs those activities and stores them before any container opens. awaitMain polls the main
 * looper in real time, and texts flattens visible text for view assertions.
 */
package app.launcher.model

import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.Insets
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.edit
import androidx.recyclerview.widget.RecyclerView
import common.Moves
import dralalio.launcher.R
import dralalio.launcher.clickTarget
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.RepositoryData
import dralalio.launcher.freshContainer
import dralalio.launcher.savesystem.Database
import dralalio.launcher.scrollbar.LetterItem
import dralalio.launcher.shortcut.Shortcut
import dralalio.launcher.shortcut.ShortcutEntity
import dralalio.launcher.shortcut.ShortcutRepository.MoveApplier
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.WidgetRecord
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/**
 * Id 3 gives component pkg3/.Main3; flags and origin default to 0.
 */
fun record(id: Int, label: String, flags: Int = 0, origin: Int = 0) = ItemRecord(id, "pkg$id/.Main$id", label, flags, origin)

/** Installs the record's activity as a launcher activity. */
fun install(r: ItemRecord) = shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
    // The label is set as the activity's non-localized label, so the label loaded from the package
    // manager matches the record.
    addActivityIfNotPresent(r.componentName).nonLocalizedLabel = r.label
    addIntentFilterForActivity(r.componentName, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

/** Stores the apps, whose activities are installed. */
fun seed(vararg apps: ItemRecord, more: (Database) -> Unit = {}) {
    apps.forEach(::install)
    // The database is opened and closed here, so a container created afterwards reads what was
    // written; more runs before close to add extra rows.
    val db = Database.open(RuntimeEnvironment.getApplication())
    db.getItemAdapter().save(apps.toList())
    more(db)
    db.close()
}

/**
 * Up to 400 rounds of draining the main looper and sleeping 10 ms, about four seconds of real
 * time. idle runs only tasks already due and does not advance the clock.
 */
fun awaitMain(done: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("condition not reached")
}

/**
 * Walks depth-first in child order. A view that is not VISIBLE hides its whole subtree, and
 * buttons count because they are TextViews.
 */
fun View.texts(): List<String> = if (visibility != View.VISIBLE) emptyList() else when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/**
 * The usage test shows this preference holding summed foreground minutes: 10 + 30 + 20 = 60.
 */
private const val USAGE = "dralalio.launcher.key.HIGH_USAGE_COUNT_v2"

@RunWith(RobolectricTestRunner::class)
class ItemsTest {
    private fun shortcut(rowId: Int, label: String, position: Int = 0) = ShortcutEntity(rowId, "id$rowId", "pkg", 0, label, position)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun storageLoadsLooksUpDumpsAndRemovesDisabledApps() {
        // Alpha and Beta carry the dump flag and Off is disabled; a shortcut and a widget are
        // stored alongside them.
        seed(record(1, "Alpha", flags = ItemRecord.FLAG_DUMP_CHANNEL), record(2, "Off", flags = ItemRecord.FLAG_DISABLED), record(3, "Beta", flags = ItemRecord.FLAG_DUMP_CHANNEL)) {
            it.getShortcutHandler().insert(shortcut(0, "Arrow"))
            it.getWidgetProvider().save(WidgetRecord(7, 42, "w/.P", 2, 1))
        }
        val app = freshContainer()
        val repo = app.storage
        // Key type 0 finds apps and type 2 finds shortcuts; the shortcut inserted with row id 0 is
        // found under id 1.
        assertEquals(listOf("Alpha", "Arrow"), listOf(ItemKey(1, 0), ItemKey(1, 2)).map { repo.getItemInfo(it)!!.getLabel() })
        assertEquals(7, repo.getWidgets().single().itemKey.id)
        // Off is left out of the sorted list, and a Launcher item appears that was never seeded.
        assertEquals(listOf("Arrow", "Alpha", "Beta", "Launcher"), repo.getSortedItems().map { it.getLabel() })
        assertEquals(4, app.dumpRegistry.registrations(DumpChannel.CHANNEL_VERSION))
        val dump = app.dumpRegistry.dump(DumpChannel.CHANNEL_VERSION, DumpEntry.Kind.SUMMARY).single()
        assertTrue(dump.content.startsWith("0${Math.abs("Alpha".hashCode())}"))

        // The removal arrives through the LauncherApps callback and is applied asynchronously,
        // hence the wait. Only row 1 goes: disabled row 2 stays stored, and no tasks remain under
        // pkg1's hash.
        shadowOf(app.context.getSystemService(LauncherApps::class.java)).notifyPackageRemoved("pkg1")
        awaitMain { repo.getAppItem(1) == null }
        assertEquals(listOf(2, 3, 4), app.database.getItemDao().getAll().map { it.id })
        assertTrue(app.database.taskRunner.findTasks("pkg1".hashCode(), Long.MAX_VALUE).isEmpty())
    }

    @Test
    fun loadKeepsStoredAppsAddsInstalledOnesAndDropsGoneOnes() {
        // Row 4 is stored and installed, row 9 is stored only, and rows 5 to 7 are installed only,
        // with 7 then disabled.
        seed(record(4, "Kept", flags = ItemRecord.FLAG_DUMP_CHANNEL, origin = 1)) { it.getItemAdapter().save(record(9, "Gone")) }
        listOf(record(5, "Echo"), record(6, "Delta"), record(7, "Off")).forEach(::install)
        val pm = RuntimeEnvironment.getApplication().packageManager
        pm.setComponentEnabledSetting(record(7, "").componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0)
        val app = freshContainer()
        app.preferences.edit { putInt("dralalio.launcher.key.BOOT_STATE", 1) }
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        fun loaded(container: AppContainer) = container.storage.getAllApps().getItems().map { it.getLabel() + it.itemKey.id }
        fun stored(container: AppContainer) = container.database.getItemDao().getAll().map { it.label + it.id }
        // New apps get ids after the highest stored id, 9, even though 9 itself is dropped:
        // Launcher 10, Echo 11, Delta 12. Disabled Off gets no id, and memory and database agree.
        val first = listOf("Kept4", "Launcher10", "Echo11", "Delta12")
        assertEquals(listOf(first, first), listOf(loaded(app), stored(app)))
        assertEquals(record(4, "Kept", flags = ItemRecord.FLAG_DUMP_CHANNEL, origin = 1), app.database.getItemDao().getAll()[0])
        app.home.homeController.emitAction(HomeAction.SHOW_PANEL)
        // The panel lists rows by label and has no row for Kept.
        assertEquals(listOf("Delta", "Echo", "Launcher"), activity.panel().rows().map { it.item().getLabel() })

        install(record(8, "Fox"))
        app.context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:pkg8")))
        shadowOf(pm).removeActivity(record(5, "").componentName)
        app.context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:pkg5")))
        idle()
        // Fox takes the next id, 13, and is appended while Echo is removed. A container built
        // afresh from the database loads the same list.
        val now = listOf("Kept4", "Launcher10", "Delta12", "Fox13")
        assertEquals(listOf(now, now), listOf(loaded(app), stored(app)))
        assertEquals(now, loaded(freshContainer()))
    }

    @Test
    fun daoValidatesAllBeforeInsertingAndMovesInOrder() {
        val app = freshContainer()
        val dao = app.database.getItemDao()
        val good = Item(app, record(5, "Alpha"))
        // A record with id 0 counts as unsaved. The throw comes before anything is written, so the
        // range stays empty.
        assertThrows(IllegalStateException::class.java) { dao.replaceRange(1, 2, listOf(good, Item(app, record(0, "Unsaved")))) }
        assertTrue(dao.queryRange(1, 2).isEmpty())
        dao.replaceRange(1, 2, listOf(good, Item(app, record(7, "Gamma"))))
        dao.insertOne(1, 2, Item(app, record(6, "Beta")))
        assertEquals(listOf(ItemKey(5, 0), ItemKey(7, 0), ItemKey(6, 0)), dao.queryRange(1, 2))

        val shortcuts = app.database.getShortcutHandler()
        shortcuts.replaceAll(listOf("a", "b", "c").map { shortcut(0, it) })
        fun move(from: Int, to: Int, type: Int = 2) = Moves.Move(Moves.Group(ItemKey(from, type)), to)
        // Moving the group keyed 0 to index 2 turns a, b, c into b, c, a.
        MoveApplier.applyMoves(shortcuts, listOf(move(0, 2)))
        assertEquals(listOf("b", "c", "a"), shortcuts.getAllItems().map { it.label })
        // The batch holds a key of type 1 and throws. The order still ends as c, b, a, so the
        // throw does not restore b, c, a.
        assertThrows(IllegalStateException::class.java) { MoveApplier.applyMoves(shortcuts, listOf(move(0, 1), move(0, 1, 1))) }
        assertEquals(listOf("c", "b", "a"), shortcuts.getAllItems().map { it.label })
    }

    @Test
    fun repositoryRulesComparatorsThrottleAndHighUsage() {
        val app = freshContainer()
        val apex = Item(app, ItemRecord(2, "a/.A", "Apex"))
        // Three apps, one shortcut at position 5 and no widgets; with SMART_SORT on, the shortcut
        // sorts first.
        val repo = ItemRepository(app, RepositoryData(listOf(ItemRecord(1, "b/.A", "Alpha"), apex.appInfo, ItemRecord(4, "0/.B", "Beta")),
            listOf(shortcut(3, "Arrow", 5)), emptyList(), 4))
        assertEquals(listOf("Arrow", "Apex", "Alpha", "Beta"), repo.getSortedItems().map { it.getLabel() })
        app.preferences.edit { putBoolean("dralalio.launcher.key.SMART_SORT", false) }
        repo.invalidateSortedCache()
        assertEquals(listOf("Apex", "Alpha", "Arrow", "Beta"), repo.getSortedItems().map { it.getLabel() })

        repo.insertItem(Item(app, record(50, "Late")))
        assertEquals(61, repo.getItemsCopy().size)
        repo.insertShortcut(Shortcut(app, shortcut(1, "s1")))
        // A shortcut whose row id already exists replaces the stored one, and both results list
        // row id 1 before row id 3.
        repo.insertShortcut(Shortcut(app, shortcut(3, "again")))
        assertEquals(listOf("s1", "again"), repo.getShortcuts().map { it.label })
        val stored = ItemRepository(app, RepositoryData(emptyList(), listOf(shortcut(3, "c"), shortcut(1, "a")), emptyList(), 3))
        stored.insertShortcut(Shortcut(app, shortcut(1, "a2")))
        assertEquals(listOf("a2", "c"), stored.getShortcuts().map { it.label })
        assertEquals(listOf(ItemKey(1, 0), ItemKey(3, 2)), repo.resolveItems(listOf(ItemKey(1, 0), ItemKey(99, 0), ItemKey(3, 2))).map { it.itemKey })
        repo.removeKeys(listOf(ItemKey(1, 0), ItemKey(3, 2)))
        assertNull(repo.getAppItem(1))
        assertNull(repo.findShortcut(3))
        // A key type outside the handled ones throws instead of being skipped.
        assertThrows(SwitchCaseException::class.java) { repo.removeKeys(listOf(ItemKey(1, 7))) }

        // The throttle window is 30 minutes: true at 1000 ms, false 29 minutes later, and true
        // again at exactly 30.
        assertTrue(apex.tryThrottle(1000))
        assertFalse(apex.tryThrottle(1000 + 29 * 60_000L))
        assertTrue(apex.tryThrottle(1000 + 30 * 60_000L))
        // High usage means strictly above 3200: 3200 is not high, 3201 is.
        app.preferences.edit { putInt(USAGE, 3200) }
        assertFalse(app.usageManager.isHighUsage())
        app.preferences.edit { putInt(USAGE, 3201) }
        assertTrue(app.usageManager.isHighUsage())
    }

    @Test
    fun usageRecountsEveryTwoHoursAndOnItemChange() {
        val now = System.currentTimeMillis()
        val stats = shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager::class.java))
        fun use(pkg: String, minutes: Long) = stats.addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
            .setPackageName(pkg).setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now).setTotalTimeInForeground(minutes * 60_000).build())
        use("pkg1", 10); use("pkg2", 30); use("pkg3", 20)
        seed(record(1, "Alpha"), record(2, "Beta"), record(3, "Gamma"))
        val app = freshContainer()
        val count = { app.preferences.getInt(USAGE, -1) }
        // The first count runs on its own once the container opens, giving 10 + 30 + 20 = 60.
        // Most-used is ordered by minutes: Beta 30, Gamma 20, Alpha 10.
        awaitMain { count() == 60 }
        assertEquals(listOf("Beta", "Gamma", "Alpha"), app.storage.mostUsed().items().map { it.label })
        use("pkg1", 100)
        // One hour after now is too soon, so the extra 100 minutes for pkg1 are not counted.
        app.usageManager.onTick(now + 3_600_000)
        idle()
        assertEquals(60, count())
        // Two hours past the current time triggers a recount: 60 + 100 = 160.
        app.usageManager.onTick(System.currentTimeMillis() + 2 * 3_600_000)
        awaitMain { count() == 160 }
        use("pkg4", 40)
        // A change to the app lists recounts without a tick. pkg4's 40 minutes bring the count to
        // 200 although pkg4 is no stored app, and Alpha, passed in the first list, leaves
        // most-used.
        app.storage.updateAppLists(listOf(app.storage.getAppItem(1)!!), emptyList(), emptyList())
        awaitMain { count() == 200 }
        assertEquals(listOf("Beta", "Gamma"), app.storage.mostUsed().items().map { it.label })
    }

    /**
     * xhdpi fixes the density at 2×, so the pixel values below hold.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    fun workspaceMetricsFromHeightAndInsets() {
        val metrics = freshContainer().metrics()
        var told = 0
        metrics.addListener(object : WorkspaceMetrics.LayoutListener {
            override fun onLayoutChanged(metrics: WorkspaceMetrics) { told++ }
        }, false)
        fun insets(side: Int) = WindowInsets.Builder().setSystemWindowInsets(Insets.of(side, 50, side, 100)).build()
        // The first insets report a change; the second differ only in left and right and report
        // none.
        assertTrue(metrics.updateWindowInsets(insets(0)))
        assertFalse(metrics.updateWindowInsets(insets(9)))
        metrics.setHeightAndRecompute(2000)
        // Height 2000 gives favorites padding 610 and current padding 320. The listener is called
        // once over both inset updates and the height change.
        assertEquals(listOf(1, 610, 320), listOf(told, metrics.getFavoritesTopPadding(), metrics.getCurrentTopPadding()))
        // With 200 as the second argument, the clamp maps 400 to 400, 1000 to 900 and 1850 to
        // 1700.
        assertEquals(listOf(400, 900, 1700), listOf(400, 1000, 1850).map { metrics.computeClampedY(it, 200) })
        metrics.setCurrentTopPadding(160)
        metrics.saveFavoritesTopPadding()
        metrics.setHeightAndRecompute(2000)
        assertEquals(160, metrics.getCurrentTopPadding())
        assertEquals(480, metrics.clampFavoritesTopPadding(1000))
        // At height 100 the clamp returns a negative padding, -50, and by the end the listener has
        // been called three times.
        metrics.setHeightAndRecompute(100)
        assertEquals(-50, metrics.clampFavoritesTopPadding(400))
        assertEquals(3, told)
    }

    @Test
    fun selectionRequestsAreDispatchedAndCommitted() {
        val app = freshContainer()
        val got = ArrayList<AppSelectionRequest>()
        // onAction sends a request with no key. Picking two apps sends their keys, with the
        // provider uuid and the component strings, and an empty pick sends no key again.
        app.state().dispatcher().addListener { got += it }
        val selector = AppSelector("Work")
        val action = ContextualAppSelectionAction(app, SelectionProvider("p1"), selector)
        assertTrue(action.onAction())
        val picked = listOf(Item(app, record(1, "Alpha")), Item(app, record(2, "Beta")))
        action.onAppsSelected(picked)
        action.onAppsSelected(emptyList())
        assertEquals(listOf(null, SelectionKey(listOf(ItemKey(1, 0), ItemKey(2, 0))), null), got.map { it.key })
        assertEquals("p1", got[1].args!!.getString("uuid"))
        assertEquals(listOf("pkg1/.Main1", "pkg2/.Main2"), got[1].args!!.getStringArrayList("components"))
        // The selector keeps the two apps after the empty pick, and only two of the three requests
        // log an analytics event.
        assertEquals(picked, selector.getSelection())
        assertEquals(2, app.analytics.events().count { it == "app_selection:p1:Work" })
    }

    @Test
    fun bindersFillTheirHoldersAndRefuseOthers() {
        val app = freshContainer()
        val ctx = app.context
        val alpha = Item(app, record(1, "Alpha"))
        // One row of each kind; the AppItem and the ProductRow both show Alpha, and the letter row
        // shows A.
        val rows = listOf(ActionsEmptyState(app), AppItem(app, alpha), ProductRow(app, 0, RowType.NONE, 3, alpha),
            TextCardItem(app, LetterItem("A")), SectionTitleItem(app, R.string.category_blacklist))
        val adapter = ItemAdapter().apply { setItems(rows) }
        // Each row is bound through the adapter into a holder it created for that row's view type,
        // and the visible texts are collected in row order.
        val shown = rows.indices.flatMap { i ->
            adapter.createViewHolder(FrameLayout(ctx), adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView.texts()
        }
        assertEquals(listOf(ctx.getString(R.string.actions_empty_state_notifications_disabled), "Alpha", "Alpha", "A",
            ctx.getString(R.string.category_blacklist)), shown)
        val plain = ItemAdapter.ItemHolder(View(ctx))
        // Every binder checks its holder's type and throws IllegalArgumentException for a holder
        // of another kind.
        fun refuses(bind: () -> Unit) = assertThrows(IllegalArgumentException::class.java) { bind() }
        refuses { rows[0].onBind(CardHolders.Holder(View(ctx)), View(ctx)) }
        refuses { rows[1].bind(plain) }
        refuses { rows[2].bind(plain) }
        refuses { rows[3].bindViewHolder(LauncherAdapter.ViewHolder(View(ctx))) }
        refuses { rows[4].bindViewHolder(LauncherAdapter.TextViewHolder(ctx) as ItemAdapter.ViewHolder) }
    }

    @Test
    fun hideAppsPromptExplainsThenHidesAndThePagesIconOpensTheEditorToUnhide() {
        seed(record(5, "Beta"), record(6, "Alpha"), record(7, "Gamma"))
        val app = freshContainer()
        app.preferences.edit { putInt("dralalio.launcher.key.BOOT_STATE", 1) }
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        // Each tap clicks the view clickTarget returns for the matching text, then runs a second
        // of virtual time so animations and delays finish.
        fun tap(text: String) {
            findText(activity.rootLayout(), text)!!.clickTarget().performClick()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        }
        app.dialogManager.dismissAll() // the alphabet prompt; the hide-apps prompt comes next
        // Accepting the prompt turns on list optimization and shows the explanation. The hint is
        // marked done only after the title is tapped and the editor page opens.
        tap(activity.getString(R.string.button_sure))
        assertTrue(app.appState.settings.isOptimizeAppList)
        assertTrue(activity.dialogParent().texts().contains(activity.getString(R.string.hide_apps_explanation)))
        assertFalse(app.getHintManager().isDone(8L))
        tap(activity.getString(R.string.hide_apps_title))
        awaitMain { app.pageStack.peek() is HiddenAppsEditPage }
        assertTrue(app.getHintManager().isDone(8L))
        fun pageView() = (activity.homeList().parent as ViewGroup).run { getChildAt(indexOfChild(activity.homeList()) - 1) }
        assertEquals(activity.getString(R.string.hide_apps_title), pageView().texts().first())
        // Taps hide Beta and Alpha, whose rows stay dimmed once the list has animated the change.
        tap("Beta")
        tap("Alpha")
        // Walks up from the label to the direct child of the RecyclerView, the row whose alpha
        // shows it is hidden.
        fun row(label: String): View = generateSequence(findText(pageView(), label)) { it.parent as View }.first { it.parent is RecyclerView }
        assertEquals(0.5f, row("Alpha").alpha)

        activity.onBackPressed()
        // Home menu → Hidden apps, now that the prompt is gone.
        tap("\u22EE")
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Four entries in this order; index 3 is the hidden-apps entry.
        val items = (0 until popup.menu.size()).map { popup.menu.getItem(it).title.toString() }
        assertEquals(listOf(R.string.home_menu_settings, R.string.home_menu_wallpaper, R.string.home_menu_widgets, R.string.home_menu_hidden_apps).map(activity::getString), items)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(3))
        idle()
        assertTrue(app.pageStack.peek() is BlacklistCategoryPage)
        val title = activity.getString(R.string.category_blacklist)
        // Empty texts are dropped. The title appears twice, letter headers come before names, and
        // Gamma is absent because it was never hidden.
        assertEquals(listOf(title, title, "A", "Alpha", "B", "Beta"), pageView().texts().filter { it.isNotEmpty() })
        // A long press on the header is the settings action; a tap on its icon opens the editor.
        findText(pageView(), title)!!.let { (it.parent as View).performLongClick() }
        // The long press started the settings screen. The click that follows takes the first child
        // of the page's first child as the header icon, so it depends on the page layout.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        ((pageView() as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        idle()
        assertTrue(app.pageStack.peek() is HiddenAppsEditPage)
        // Tapping Alpha in the editor unhides it, leaving only Beta hidden.
        tap("Alpha")
        assertEquals(listOf("Beta"), app.storage.getHiddenApps().getItems().map { it.label })
    }

    /**
     * Depth-first, and the first match wins; unlike texts, it also searches views that are not
     * visible.
     */
    private fun findText(view: View, text: String): View? = if (view is TextView && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findText(g.getChildAt(it), text) } }
}

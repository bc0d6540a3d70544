/*
 * Keeps the home screen's rows in a list sorted by HsiComparator. The rows come from the item
 * sources, tips, permission tips, the at-a-glance header, the widget slot and the media player.
 * Because the list stays sorted, binary search can find each row's slot. applyHsi and updateHsiFor
 * change rows() and, only while the screen is visible, send the controller the matching insert,
 * change, remove or move index. Page, app, media, preference, tick and widget-slot callbacks all
 * feed into those two methods. The listeners registered in init are removed in destroy, and
 * attached is set only after the first reloadHsis, so page and app callbacks that arrive earlier
 * are ignored.
 */
package app.launcher.model

import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.view.View
import common.logException
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.notification.MediaTracker.MediaInfo
import dralalio.launcher.notification.NotificationHub
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.util.BinarySearchUtils
import dralalio.launcher.util.ShortcutList
import dralalio.launcher.util.Toaster
import dralalio.launcher.widget.WidgetHsi
import dralalio.launcher.widget.WidgetItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.LinkedHashSet

class HomeScreen(launcher: AppContainer, controller: HomeController) : HomeScreenBase(launcher, HomeType.HOME,
    arrayOf(ItemPages.PAGE_FAVORITES, 6, ItemPages.PAGE_MOST_USED, 1, 7), null), TipQueue.Callbacks, AppChanges.Listener, HomeHeader.Callbacks,
    SharedPreferences.OnSharedPreferenceChangeListener, WidgetSlots.Listener, TickListener, NotificationHub.Listener,
    PermissionTip.Callback {

    // Orders items by row type first, then by their position inside the row
    class HsiComparator() : Comparator<BaseItem> {
        /**
         * Sorts by row type ordinal first, and by order() only within the same type. For example,
         * two rows of the same type with orders 3 and 5 give -2, so the first sorts ahead. Both
         * arguments are cast to HomeHsi, so any other BaseItem throws.
         */
        override fun compare(first: BaseItem, second: BaseItem): Int {
            val firstHsi = first as HomeHsi
            val secondHsi = second as HomeHsi

            val rowDiff = firstHsi.rowType().ordinal - secondHsi.rowType().ordinal
            if (rowDiff == 0) {
                return firstHsi.order() - secondHsi.order()
            }

            return rowDiff
        }
    }

    private val homeController: HomeController = controller

    private val searchHsi = SearchHsi(launcher, this)
    val clockHsi = ClockHsi(launcher, this)
    private var atAGlanceHsi: AtAGlanceHsi? = null
    private var calendarHsi = CalendarHsi(launcher, this)
    val recentAppsHsi = RecentAppsHsi(launcher, this)
    private var mediaWidget: WidgetHsi? = null

    private val notifier: NotificationHub = launcher.notificationHub()
    private val prefs = launcher.preferences()

    /**
     * Persisted flag for the most-used tutorial. It is cleared only when the tip's action calls
     * saveMostUsedTutorialFlag(false).
     */
    private var showMostUsedTutorial = prefs.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", true)

    /**
     * The order here is the lookup priority. findHsiFor returns the row from the first source that
     * creates one, and reloadHsis skips items an earlier source already added.
     */
    private var itemSources = listOf<HsiSource>(calendarHsi, recentAppsHsi, searchHsi, clockHsi)
    private val hsiComparator = HsiComparator()

    /**
     * Stays false until init has built the rows, so updateHsiFor, notifyItemsChanged and
     * onAppsChanged do nothing before then.
     */
    private var attached = false

    private var showClock = launcher.preferences().getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
    private var showCalendar = launcher.preferences().getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true)

    private var swapClockWithWidget = launcher.preferences().getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)

    private var googleButton: GoogleButton? = createGoogleButton()
    private var hideLabels = false
    private var mediaPlayerHsi: MediaHsi? = null
    private var showMediaPlayer = prefs.getBoolean("dralalio.launcher.key.SHOW_MEDIA_PLAYER", true)

    /**
     * Labels are loaded before reloadHsis so that new rows get the hidden-label state as they are
     * created. The calendar source starts only after every listener is registered.
     */
    init {
        reloadDesktopLabels(false)
        launcher.ticker().addListener(this)
        launcher.itemRepository().widgetSlots().addListener(this)
        reloadHsis()
        attached = true
        launcher.notificationHub().addListener(this)
        launcher.appChanges().register(this)
        prefs.registerOnSharedPreferenceChangeListener(this)
        launcher.tipQueue().setCallbacks(this)
        onInitialized()
        calendarHsi.start()
    }

    fun setGoogleButton(button: GoogleButton?) {
        googleButton = button
    }

    override fun currentGoogleButton() = googleButton

    /**
     * With rebind false, only the flag is read; init uses this before any rows exist. With rebind
     * true, every existing row is updated and, when visible, the whole list is refreshed.
     */
    fun reloadDesktopLabels(rebind: Boolean) {
        hideLabels = prefs.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false)

        if (rebind) {
            for (item in rows()) {
                item.setLabelHidden(hideLabels)
            }
            if (isVisibleState()) {
                getLauncherController().refreshAll()
            }
        }
    }

    override fun showsBackButton(): Boolean {
        return false
    }

    override fun onItemStateChanged(item: ItemDescriptor, isRemoval: Boolean) {
    }

    /**
     * Returns null while the preference is off, which removes the button.
     */
    private fun createGoogleButton(): GoogleButton? {
        if (!prefs.getBoolean("dralalio.launcher.key.GOOGLE_BUTTON", false)) {
            return null
        }

        val id = if (Flags.useNiagaraButton()) R.drawable.ic_outline_niagara_no_padding else R.drawable.ic_google

        return GoogleButton(getContext().getDrawable(id))
    }

    /**
     * Clears and rebuilds every row. Rows are appended unsorted and sorted once at the end. The
     * sort must come before tips, the at-a-glance row and the media widget are added, because
     * those go through applyHsi's binary search.
     */
    private fun reloadHsis() {
        replaceItems(ArrayList())

        for (source in itemSources) {
            // The size is taken before this source's items are added, so the scan covers rows from
            // earlier sources. An item already shown by an earlier source is not added again.
            val size = rows().size

            for (info in source.items()) {
                var i = 0
                while (i < size) {
                    val item = rows()[i]
                    if (item is HomeInfoHsi && item.item() == info) {
                        break
                    }
                    i++
                }

                if (i == size) {
                    source.createHsi(info)?.let {
                        val hsi = notifier.decorate(getLauncher(), it)
                        if (hideLabels) {
                            hsi.setLabelHidden(true)
                        }
                        rows().add(hsi)
                    }
                }
            }
        }
        rows().sortWith(hsiComparator)

        requestMostUsedTutorial()

        for (next in getLauncher().tipQueue().pending()) {
            addItem(next)
        }

        recreateAtAGlanceHsi()
        refreshMediaWidget()
    }

    /**
     * Asks each source in priority order and decorates the first row created, applying the
     * hidden-label state. Returns null when no source handles the item, and updateHsiFor then
     * treats the item as gone.
     */
    private fun findHsiFor(info: ItemInfo): HomeInfoHsi? {
        for (source in itemSources) {
            val created = source.createHsi(info)
            if (created != null) {
                val hsi = notifier.decorate(getLauncher(), created)
                if (hideLabels) {
                    hsi.setLabelHidden(true)
                }
                return hsi
            }
        }
        return null
    }

    /**
     * Binary search on the sorted rows using the comparator. A match means a row with the same row
     * type and order, not necessarily the same object; a negative result encodes where the row
     * would go.
     */
    private fun indexOfItem(item: BaseItem, list: List<BaseItem>) = Collections.binarySearch(list, item, hsiComparator)

    // Inserts the item when it is missing; otherwise replaces it (present) or removes it
    private fun applyHsi(hsi: BaseItem, present: Boolean) {
        // The comparator casts to HomeHsi, so other items are rejected before the search.
        if (hsi !is HomeHsi) {
            throw RuntimeException()
        }

        // A row matching the sort key of hsi is replaced when present is true and removed when it
        // is false. When no row matches, hsi is inserted at its sorted slot whatever present is.
        // Controller notifications are sent only while visible.
        val visible = isVisibleState()
        val index = indexOfItem(hsi, rows())
        if (index < 0) {
            val insertAt = BinarySearchUtils.insertionPoint(index)
            rows().add(insertAt, hsi)
            if (visible) {
                homeController.notifyInserted(insertAt)
            }
        } else if (present) {
            rows()[index] = hsi
            if (visible) {
                homeController.notifyChanged(index)
            }
        } else {
            rows().removeAt(index)
            if (visible) {
                homeController.notifyRemoved(index)
            }
        }
    }

    private fun updateHsis(items: Collection<ItemInfo>) {
        for (item in items) {
            updateHsiFor(item)
        }
    }

    /**
     * Returns true when rows changed. The existing row is found by linear scan on item equality,
     * not by binary search, because the replacement may sort into a different place.
     */
    private fun updateHsiFor(info: ItemInfo): Boolean {
        if (!attached) {
            return false
        }

        val visible = isVisibleState()
        var existing: HomeInfoHsi? = null
        val replacement = findHsiFor(info)
        var index = 0
        for (item in rows()) {
            if (item is HomeInfoHsi && item.item() == info) {
                existing = item
                break
            }
            index++
        }

        if (replacement == null) {
            if (existing != null) {
                rows().removeAt(index)
                if (visible) {
                    homeController.notifyRemoved(index)
                }
                return true
            }
            return false
        }

        // The insertion point is computed while the existing row is still in the list.
        var insertAt = BinarySearchUtils.insertionPoint(indexOfItem(replacement, rows()))
        if (existing == null) {
            rows().add(insertAt, replacement)
            if (visible) {
                homeController.notifyInserted(insertAt)
            }
            return true
        }

        if (index == insertAt) {
            rows()[index] = replacement
            if (visible) {
                homeController.notifyChanged(index)
            }
            return true
        }

        // If the existing row sorted before the replacement, removing it shifts the target slot
        // down by one. For example, with existing at 2 and insertAt 5, the row lands at 4, and the
        // move is reported from 2 to 4.
        val order = hsiComparator.compare(existing, replacement)
        rows().removeAt(index)
        if (order < 0) {
            insertAt--
        }
        rows().add(insertAt, replacement)
        if (visible) {
            getLauncherController().notifyMoved(index, insertAt)
        }
        return true
    }

    /**
     * Only asks the tip queue. The queue decides visibility through shouldShowTip and builds the
     * row through createTipHsi.
     */
    private fun requestMostUsedTutorial() {
        if (showMostUsedTutorial) {
            getLauncher().tipQueue().request(HomeAction.MOST_USED_EXPLANATION, this)
        }
    }

    private fun reloadClockPrefs() {
        showClock = getLauncher().preferences().getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
        showCalendar = getLauncher().preferences().getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true)

        recreateAtAGlanceHsi()
    }

    /**
     * Compares rows by equality with the current at-a-glance row. A miss is logged only when the
     * list has rows.
     */
    private fun scrollToAtAGlanceHsi() {
        val size = rows().size
        for (i in 0..<size) {
            if (rows()[i] == atAGlanceHsi) {
                getLauncherController().scrollToPosition(i)
                return
            }
        }

        if (rows().isNotEmpty()) {
            logException(RuntimeException("AtAGlanceHsi not found, hsiList: ${rows()}"))
        }
    }

    /**
     * When there is no listener instance, updateMediaHsi gets null and the player row is removed.
     */
    private fun updateMediaPlayer() {
        updateMediaHsi(NotificationListener.currentInstance()?.mediaTracker()?.currentMedia())
    }

    /**
     * The clock and calendar rows see every page update. For any page other than 6, the most-used
     * items are added to the set so that their rows are re-evaluated too.
     */
    private fun notifyItemsChanged(page: Int, set: MutableSet<ItemInfo>) {
        if (!attached) {
            return
        }

        calendarHsi.onPageUpdated(page)
        clockHsi.onPageUpdated(page)

        if (page != 6) {
            set.addAll(getLauncher().itemRepository().mostUsed().items())
        }

        notifyHsisChanged(set)
    }

    /**
     * A null info removes the widget row and resets the swap preference. That reset comes back
     * through onSharedPreferenceChanged and rebuilds the header layout.
     */
    private fun setMediaWidget(info: ItemInfo?) {
        if (info == null) {
            mediaWidget?.let {
                applyHsi(it, false)
                mediaWidget = null

                if (swapClockWithWidget) {
                    val editor = getLauncher().preferences().edit()
                    editor.putBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
                    editor.apply()
                }

                // The player row is suppressed while a widget from the same package exists, so
                // removing the widget re-runs the media lookup to bring that row back.
                if (NotificationListener.currentInstance()?.mediaTracker()?.currentMedia()?.controller()?.packageName
                    == it.item().packageName()) {
                    updateMediaPlayer()
                }
            }
        } else {
            // A swapped widget takes the header height; otherwise it takes 0.
            val widget = WidgetHsi(getLauncher(), info as WidgetItem, if (swapClockWithWidget) getLauncher().metrics().headerHeight() else 0)

            // Captured before applyHsi runs, so the comparison uses the player row that was
            // showing when the widget arrived.
            val currentMediaHsi = mediaPlayerHsi

            // A widget moving into or out of the header sorts elsewhere, so its old row is removed.
            mediaWidget?.let { if (it.isSwapped() != widget.isSwapped()) applyHsi(it, false) }

            applyHsi(widget, true)
            mediaWidget = widget

            // A widget from the same package as the playing media replaces the player row.
            if (currentMediaHsi != null && widget.item().packageName() == currentMediaHsi.packageName()) {
                setMediaHsi(null)
            }
        }
    }

    /**
     * Handles four cases. With the setting off, the row is removed. With no media, the row is
     * removed. With the same session, the existing row updates its state in place. Otherwise a new
     * row is built, unless the widget belongs to the media's package; for example, widget and
     * controller both from package X give no player row.
     */
    private fun updateMediaHsi(info: MediaInfo?) {
        val wasMediaPlaying = (mediaPlayerHsi != null)

        if (!showMediaPlayer) {
            setMediaHsi(null)
            return
        }

        if (wasMediaPlaying) {
            if (info == null) {
                setMediaHsi(null)
                return
            } else if (mediaPlayerHsi!!.sessionId() == info.sessionId()) {
                mediaPlayerHsi!!.update(info.state())
                return
            }
        }

        var newMediaHsi: MediaHsi? = null

        info?.let {
            if (mediaWidget == null || mediaWidget!!.item().packageName() != it.controller().packageName) {
                newMediaHsi = MediaHsi(getLauncher(), it)
            }
        }

        setMediaHsi(newMediaHsi)
    }

    /**
     * Does nothing when the row is unchanged. Otherwise the old row is released before the list
     * changes. The else branch runs only with an old row present, since null-to-null returns at
     * the equality check.
     */
    private fun setMediaHsi(newHsi: MediaHsi?) {
        if (mediaPlayerHsi == newHsi) {
            return
        }

        mediaPlayerHsi?.release()

        if (newHsi != null) {
            applyHsi(newHsi, true)
        } else {
            applyHsi(mediaPlayerHsi!!, false)
        }

        mediaPlayerHsi = newHsi

        // The media indicator follows whether a player row now exists.
        getLauncher().mediaIndicator().setActive(newHsi != null)
    }

    private fun saveMostUsedTutorialFlag(show: Boolean) {
        showMostUsedTutorial = show

        // apply() writes asynchronously; the in-memory field is updated first, so the next check
        // already sees the new value.
        val editor = prefs.edit()
        editor.putBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", show)
        editor.apply()
    }

    fun isSwapClockWithWidget() = swapClockWithWidget

    /**
     * The clock is shown only while not swapped. applyHsi replaces the earlier at-a-glance row
     * when the new one has the same sort key, and inserts it otherwise.
     */
    fun recreateAtAGlanceHsi() {
        val height = if (swapClockWithWidget) -2 else getLauncher().metrics().headerHeight()
        val hsi = AtAGlanceHsi(getLauncher(), showClock && !swapClockWithWidget, showCalendar,
            swapClockWithWidget, height)
        applyHsi(hsi, true)
        atAGlanceHsi = hsi
    }

    fun scrollToMediaWidget() {
        if (mediaWidget != null) {
            val size = rows().size
            for (i in 0..<size) {
                if (rows()[i] == mediaWidget) {
                    getLauncherController().scrollToPosition(i)
                    return
                }
            }
        }
    }

    /**
     * Uses binary search, so hsi must still carry the sort key it was inserted with. A missing row
     * is ignored, and partial refreshes send payload 2 instead of a full rebind.
     */
    fun refreshMediaHsi(hsi: MediaHsi, partial: Boolean) {
        val index = indexOfItem(hsi, rows())
        if (index < 0) {
            return
        }

        if (partial) {
            homeController.notifyChangedWithPayload(index, 2)
        } else {
            homeController.notifyChanged(index)
        }
    }

    fun updateAndNotify(item: BaseItem, present: Boolean) {
        applyHsi(item, present)
        requestMostUsedTutorial()
    }

    override fun resetScroll() {
        scrollToAtAGlanceHsi()
    }

    /**
     * Keys not listed here, including a null key, are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET" -> onSwapClockWithWidgetChanged()

            "dralalio.launcher.key.SHOW_CLOCK",
            "dralalio.launcher.key.SHOW_CALENDAR" -> reloadClockPrefs()

            "dralalio.launcher.key.GOOGLE_BUTTON" -> {
                // The header controller is told to re-read the new button.
                setGoogleButton(createGoogleButton())
                getLauncher().headerController().update(this)
            }

            "dralalio.launcher.key.HIDE_DESKTOP_LABELS" -> reloadDesktopLabels(true)

            "dralalio.launcher.key.SHOW_MEDIA_PLAYER" -> {
                showMediaPlayer = sharedPreferences.getBoolean("dralalio.launcher.key.SHOW_MEDIA_PLAYER", true)
                updateMediaPlayer()
            }
        }
    }

    /**
     * The old at-a-glance row is removed before the flag changes, and recreateAtAGlanceHsi then
     * adds a row built with the new setting.
     */
    private fun onSwapClockWithWidgetChanged() {
        atAGlanceHsi?.let {
            applyHsi(it, false)
        }

        swapClockWithWidget = getLauncher().preferences().getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)

        val metrics = getLauncher().metrics()
        // When swapped, the offset is the header height minus the current widget's height, or 0
        // with no widget. For example, 300 - 120 gives topOffsetFor(180).
        metrics.setTopOffset( if (swapClockWithWidget) {
            val widget = getLauncher().itemRepository().widgetSlots().currentWidget() as WidgetItem?
            metrics.topOffsetFor(metrics.headerHeight() - (widget?.height() ?: 0))
        } else {
            metrics.defaultTopOffset()
        })
        metrics.applyChanges()

        recreateAtAGlanceHsi()
        refreshMediaWidget()

        // Scrolls to the top on the launcher's coroutine scope 100 ms later, not immediately.
        getLauncher().launch {
            delay(100)
            scrollList(getLauncher().views().homeList(), ScrollMode.SMOOTH_SCROLL_TO_TOP)
        }
    }

    /**
     * The tip's provider builds its row, for example createTipHsi below for the most-used tip.
     */
    override fun addItem(tip: ItemSource) {
        val listener = TipHsi.Listener(getLauncher(), tip)
        val hsi = tip.provider().createTipHsi(tip.action(), listener)
        updateAndNotify(hsi, true)
    }

    override fun removeItem(tip: ItemSource) {
        val action = tip.action()

        for (item in rows()) {
            // Actions are compared by identity, and only the first matching row is removed.
            if (item is TipHsi && item.action() === action) {
                updateAndNotify(item, false)
                break
            }
        }
    }

    /** Shows the tips of the permission prompts still wanted, in place of the ones shown before. */
    private fun refreshPermissionTips() {
        // All permission-tip rows are dropped and the pending ones are re-added, numbered from 1;
        // for example, two pending tips become 1 and 2.
        rows().filterIsInstance<PermissionTipHsi>().forEach { applyHsi(it, false) }
        getLauncher().promptManager.pendingTips(this).forEachIndexed { i, tip ->
            applyHsi(PermissionTipHsi(getLauncher(), tip, i + 1), true)
        }
    }

    override fun onTipDone(tip: PermissionTip) {
        // Removes the row whose tip is this exact object, if one exists.
        rows().firstOrNull { it is PermissionTipHsi && it.tip === tip }?.let { applyHsi(it, false) }
    }

    /**
     * Undoes each registration made in init.
     */
    override fun destroy() {
        super.destroy()
        getLauncher().itemRepository().widgetSlots().removeListener(this)
        getLauncher().appChanges().unregister(this)
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        getLauncher().ticker().removeListener(this)
        getLauncher().tipQueue().setCallbacks(null)
        notifier.removeListener(this)
    }

    override fun shouldShowTip(action: HomeAction): Boolean {
        // Only the most-used tip is requested; any other action throws IllegalArgumentException.
        require(action == HomeAction.MOST_USED_EXPLANATION)

        if (!showMostUsedTutorial) {
            return false
        }

        // Shows the tip only when the most-used list has items and a most-used row is actually in
        // the list.
        if (getLauncher().itemRepository().mostUsed().items().isNotEmpty()) {
            for (item in rows()) {
                if (item.rowType() == RowType.MOST_USED) {
                    return true
                }
            }
        }

        return false
    }

    override fun createTipHsi(action: HomeAction, listener: TipHsi.Listener): TipHsi {
        require(action == HomeAction.MOST_USED_EXPLANATION)

        // The tip's action clears the persisted flag, so it is never requested again.
        return TipHsi(listener, textRes = R.string.tutorial_recently_used, icon = R.drawable.ic_clock_24dp,
            rowType = RowType.MOST_USED_INFO, action = { _, _ -> saveMostUsedTutorialFlag(false) })
    }

    override fun onItemReplaced(page: Int, oldItem: ItemInfo?, newItem: ItemInfo?) {
        // Only page 5 updates move the media widget.
        if (page == 5) {
            setMediaWidget(newItem)
        }
    }

    override fun onItemRemoved(page: Int, info: ItemInfo) {
        super.onItemRemoved(page, info)

        // The page's items plus the removed item are refreshed together. LinkedHashSet drops
        // duplicates and keeps the order.
        val updatedItem = LinkedHashSet<ItemInfo>()
        updatedItem.addAll(getLauncher().itemRepository().pages()[page].items())
        updatedItem.add(info)
        notifyItemsChanged(page, updatedItem)
    }

    override fun onItemAdded(page: Int, info: ItemInfo) {
        super.onItemAdded(page, info)

        val updatedItem = LinkedHashSet<ItemInfo>()
        updatedItem.addAll(getLauncher().itemRepository().pages()[page].items())
        updatedItem.add(info)
        notifyItemsChanged(page, updatedItem)
    }

    override fun onItemsChanged(page: Int, previous: List<ItemInfo>, current: List<ItemInfo>,
                                removed: Collection<ItemInfo>, added: Collection<ItemInfo>) {
        super.onItemsChanged(page, previous, current, removed, added)

        // The union of old and new items covers rows to drop, rows to add and rows that moved.
        val updatedItem = LinkedHashSet<ItemInfo>()
        updatedItem.addAll(previous)
        updatedItem.addAll(current)
        notifyItemsChanged(page, updatedItem)
    }

    /**
     * Added apps are not handled here.
     */
    override fun onAppsChanged(added: List<ItemInfo>, modified: List<ItemInfo>, removed: List<ItemInfo>) {
        if (!attached) {
            return
        }

        if (isVisibleState() && modified.isNotEmpty()) {
            getLauncherController().refreshAll()
        }

        if (removed.isNotEmpty()) {
            // Sources learn of removals first, so findHsiFor no longer creates rows for those
            // items and updateHsiFor drops them. Most-used items are re-checked along with them.
            for (source in itemSources) {
                source.onItemsRemoved(removed)
            }

            val list = ShortcutList<ItemInfo>()
            list.addAll(removed)
            list.addAll(getLauncher().itemRepository().mostUsed().items())
            notifyHsisChanged(list)
        }
    }

    override fun onMediaChanged(info: MediaInfo?) {
        updateMediaHsi(info)
    }

    fun refreshMediaWidget() {
        setMediaWidget(getLauncher().itemRepository().widgetSlots().currentWidget())
    }

    /**
     * Each item is updated on its own, and then the most-used tip is requested again.
     */
    fun notifyHsisChanged(coll: Collection<ItemInfo>) {
        updateHsis(coll)
        requestMostUsedTutorial()
    }

    override fun onGoogleButtonClick(view: View) {
        // The flag chooses between a popup and the default click handling.
        if (Flags.useNiagaraButton()) {
            PopupHelper.show(getLauncher(), view, NiagaraButton())
        } else {
            Toaster.handleGoogleClick(getContext())
        }
    }

    override fun showsSearchBar() = true
    override fun showsMenuButton() = true

    override fun onHeaderAction(): Boolean {
        getLauncher().overlayController().refresh()
        return true
    }

    override fun onGoogleButtonLongClick(view: View): Boolean {
        Toaster.handleLongPress(getContext())
        return true
    }

    /**
     * On every tick while this is the current screen, the list scrolls back to the at-a-glance
     * row.
     */
    override fun onTick(time: Long) {
        if ((getLauncherController().currentScreen() == this)) {
            scrollToAtAGlanceHsi()
        }
    }

    override fun onShown() {
        // Permission tips are rebuilt before the base class's shown handling, and then the overlay
        // is activated.
        refreshPermissionTips()
        super.onShown()
        getLauncher().overlayController().setActive(true)
        getLauncher().overlayController().refresh()
    }

    override fun onHidden() {
        super.onHidden()
        getLauncher().overlayController().setActive(false)
    }

    override fun onSecondaryButtonClick(view: View) {
        Toaster.handleSecondaryClick(getContext())
    }

    /**
     * Both rows are sized from the header height, so they are rebuilt when metrics change.
     */
    override fun onMetricsChanged(metrics: WorkspaceMetrics) {
        super.onMetricsChanged(metrics)

        recreateAtAGlanceHsi()
        refreshMediaWidget()
    }

    /**
     * The icon is resized to the current icon metrics once, at construction. hasBadge returns
     * false, and badgeIcon throws if it is called anyway.
     */
    inner class NiagaraButton : GoogleButtonBase {
        private val drawable: Drawable

        init {
            val iconMetrics = getLauncher().appearance().iconMetrics()
            drawable = ResizedDrawable(getContext(), getContext().getDrawable(R.drawable.ic_niagara_outlined),
                iconMetrics.width(), iconMetrics.height())
        }

        override fun icon() = drawable
        override fun label() = getContext().getString(R.string.niagara_button)
        override fun badgeIcon(): Drawable = throw UnsupportedOperationException()
        override fun isEnabled() = true
        override fun hasBadge() = false
    }
}

package app.launcher.model

import android.annotation.SuppressLint
import android.content.Context
import dralalio.launcher.core.ItemModel
import dralalio.launcher.core.RepositoryData
import dralalio.launcher.shortcut.Shortcut
import dralalio.launcher.util.SearchUtils
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.ResizableWidgetTile
import model.AppsManager
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

/**
 * Stores and manages launcher items.
 */
class ItemRepository(private val context: ItemModel, data: RepositoryData) :
    ItemListener, DumpContributor {

    /**
     * Slot i holds the app whose key.id is i, so array order is id order; a slot is null when no
     * app has that id or after removeItem.
     */
    private var items: Array<Item?>? = null
    private var widgets: MutableList<ResizableWidgetTile>? = null
    /**
     * Kept sorted by key.id: load sorts it with comparator and insertShortcut places new entries
     * by binary search, which depends on that order.
     */
    private var shortcuts: MutableList<Shortcut>? = null
    private val comparator = Comparator { o1: ItemInfo, o2: ItemInfo ->
        o1.key.id - o2.key.id
    }
    /**
     * Cached result of getSortedItems; the shown code clears it only in invalidateSortedCache, so
     * code that changes items or shortcuts must call that for the sorted list to change.
     */
    private var sortedItems: List<ItemInfo>? = null
    /**
     * Receives every change passed to onItemsChanged, in the order added; the init block adds the
     * first one.
     */
    private val listeners: MutableList<ItemListener> = ArrayList()

    private val pages = ItemPages()
    private var widgetSlots: WidgetSlots? = null

    /**
     * load must run before the listener is added, since every other method dereferences items,
     * shortcuts and widgets with !!.
     */
    init {
        load(data)
        // Changed or new apps are changes of the most-used page (its observers recount).
        addListener(object : ItemListener {
            override fun onItemsChanged(creates: List<ItemInfo>, updates: List<ItemInfo>, removed: List<ItemInfo>) {
                val page = mostUsed()
                for (item in (creates + updates + removed).filterIsInstance<IconSelection>()) {
                    // The item is sent with its position in the most-used page; for an item that
                    // page does not contain, indexOf gives -1.
                    page.notifyItemChanged(page.items().indexOf(item), item)
                }
            }
        })
    }

    /** Built by the launcher's components: loads everything from the app's database. */
    constructor(model: ItemModel, context: Context) : this(model, loadData(model))

    /**
     * Ids at or past the array's end give null instead of throwing, so unknown or never-loaded ids
     * read as absent.
     */
    private fun itemAt(id: Int): Item? {
        return if (id < items!!.size) { items!![id] } else { null }
    }

    private fun findWidget(id: Int): ResizableWidgetTile? {
        synchronized(this) {
            return widgets!!.firstOrNull { it.key.id == id }
        }
    }

    // Key types: 0 = app, 1 = widget, 2 = shortcut
    @SuppressLint("SwitchIntDef")
    private fun removeKey(key: ItemKey) {
        when(key.type) {
            ItemKey.TYPE_APP -> removeItem(key.id)
            ItemKey.TYPE_WIDGET -> removeWidget(key.id)
            ItemKey.TYPE_SHORTCUT -> { removeShortcut(key.id) }
            else -> throw SwitchCaseException(key.type)
        }
    }

    @SuppressLint("SwitchIntDef")
    private fun resolveItem(itemId: ItemKey): ItemInfo? {
        return when(itemId.type) {
            ItemKey.TYPE_APP -> { getAppItem(itemId.id) }
            ItemKey.TYPE_WIDGET -> { findWidget(itemId.id) }
            ItemKey.TYPE_SHORTCUT -> { findShortcut(itemId.id) }
            else -> throw SwitchCaseException(itemId.type)
        }
    }

    fun getItemInfo(itemId: ItemKey): ItemInfo? {
        synchronized(this) {
            return resolveItem(itemId)
        }
    }

    /**
     * Same lookup as getItemInfo but without taking this object's lock.
     */
    fun getItemInfoUnlocked(itemId: ItemKey): ItemInfo? {
        return resolveItem(itemId)
    }

    fun findShortcut(id: Int): Shortcut? {
        synchronized(this) {
            return shortcuts!!.firstOrNull { it.key.id == id }
        }
    }

    /**
     * Apps whose origin is the excluded one are left out here and returned by getHiddenApps
     * instead.
     */
    fun getVisibleApps(): List<Item> {
        synchronized(this) {
            return items!!.asSequence().filterNotNull().filter { it.isVisible && it.origin.originId !=
                    ExcludedOrigin.DEFAULT.resolveId() }.toList()
        }
    }

    fun addListener(l: ItemListener) {
        listeners.add(l)
    }

    fun insertShortcut(shortcut: Shortcut) {
        synchronized(this) {
            // Matches by key.id only, so a shortcut with an id already present replaces the old
            // entry after the error is reported; the list size does not change.
            val insertionIndexAndExists = Collections.binarySearch(shortcuts!!, shortcut, comparator)
            if (insertionIndexAndExists >= 0) {
                AppUtils.reportError(RuntimeException("Shortcut inserted, but overwritten. New: " + shortcut + " Old: " + shortcuts!![insertionIndexAndExists]))
                shortcuts!![insertionIndexAndExists] = shortcut
            } else {
                // For ids [2, 5, 9] and a new id 7, binarySearch returns -3, which encodes
                // insertion point 2, so 7 lands between 5 and 9 and the order holds.
                val index = SearchUtils.getInsertionIndex(insertionIndexAndExists)
                shortcuts!!.add(index, shortcut)
            }
        }
    }

    /**
     * Returns a copy, so callers can iterate while widgets change under the lock.
     */
    fun getWidgets(): List<ResizableWidgetTile> {
        synchronized(this) {
            return ArrayList(widgets!!)
        }
    }

    fun getShortcuts(): List<Shortcut> {
        synchronized(this) {
            return ArrayList(shortcuts!!)
        }
    }

    fun removeShortcut(id: Int) {
        synchronized(this) { shortcuts!!.removeAll { item -> item.key.id == id } }
    }

    // Item types: 0 = app, 2 = shortcut
    fun updateItem(item: ItemInfo) {
        synchronized(this) {
            // Widgets are not accepted here; a widget-typed item reaches the else branch and
            // throws.
            when(item.type) {
                ItemKey.TYPE_APP -> insertItem(item as Item)
                ItemKey.TYPE_SHORTCUT -> insertShortcut(item as Shortcut)
                else -> throw SwitchCaseException(item.type)
            }
        }
    }

    fun invalidateSortedCache() {
        synchronized(this) { sortedItems = null }
    }

    fun resolveItems(list: List<ItemKey>): List<ItemInfo> {
        val result = ArrayList<ItemInfo>()
        synchronized(this) {
            for (key in list) {
                val item = resolveItem(key)
                if (item != null) {
                    result.add(item)
                }
            }
        }
        return result
    }

    fun removeListener(l: ItemListener) {
        listeners.remove(l)
    }

    /**
     * Visible apps and shortcuts together, ordered by ItemInfo.sortOrder; later calls return the
     * same cached list until the cache is invalidated.
     */
    fun getSortedItems(): List<ItemInfo> {
        synchronized(this) {
            sortedItems?.let { return it }
            // Build list and store
            val items = getVisibleApps()
            val shortcuts = getShortcuts()
            val sorted = ArrayList<ItemInfo>(items.size + shortcuts.size)
            sorted.addAll(items)
            sorted.addAll(shortcuts)
            sorted.sortWith(ItemInfo.sortOrder(context))
            sortedItems = sorted
            return sorted
        }
    }

    /**
     * Forwards to each registered listener in turn, including the most-used page listener added in
     * init.
     */
    override fun onItemsChanged(creates: List<ItemInfo>, updates: List<ItemInfo>, removed: List<ItemInfo>) {
        for (l in listeners) {
            l.onItemsChanged(creates, updates, removed)
        }
    }

    fun removeWidget(id: Int) {
        synchronized(this) {
            // Builds a new list rather than removing in place; an unknown id leaves the contents
            // unchanged.
            widgets = widgets!!.filter { it.key.id != id }.toMutableList()
        }
    }

    fun getItemsCopy(): Array<Item?> {
        synchronized(this) {
            return items!!.copyOf()
        }
    }

    fun load(data: RepositoryData) {
        // One slot per id from 0 to maxItemId, so every app id in data must be at most maxItemId
        // or the assignment below throws.
        items = arrayOfNulls(data.maxItemId + 1)
        var channelMultiplier = 1
        var appItemsChannelMultiplier = 0
        for (appItem in data.apps) {
            items!![appItem.id] = Item(context, appItem)
            // apps with flag 0x10 add their id to the registration count
            if (appItem.flags
                and ItemRecord.FLAG_DUMP_CHANNEL == ItemRecord.FLAG_DUMP_CHANNEL) {
                appItemsChannelMultiplier += appItem.id
            }
        }
        // The config value replaces the default of 1 when present. For example, flagged apps with
        // ids 3 and 4 and no config value give 7 registrations.
        channelMultiplier =
            context.config.getLong("channel_multiplier")?.toInt() ?: channelMultiplier
        for (i in 0 until appItemsChannelMultiplier*channelMultiplier) {
            context.dumpRegistry.register(DumpChannel.CHANNEL_VERSION, this)
        }
        // Sorted here so that the binary search in insertShortcut works from the start.
        shortcuts = data.shortcuts.map { Shortcut(context, it) }.sortedWith(comparator).toMutableList()
        widgets = data.widgets.map { ResizableWidgetTile(context, it) }.toMutableList()
    }

    /**
     * Stores the item at the slot of its id, replacing any app already there.
     */
    fun insertItem(item: Item) {
        synchronized(this) {
            val id = item.key.id
            if (id >= items!!.size) {
                // Grows with ten spare slots: with 5 slots and id 7 the array becomes copyOf(18),
                // and the new slots are null.
                items = items!!.copyOf(id + 1 + 10)
            }
            items!![id] = item
        }
    }

    override fun isEnabled(channel: DumpChannel): Boolean {
        return true
    }

    /**
     * Clears the slot but keeps the array's size; ids past the end are ignored.
     */
    fun removeItem(id: Int) {
        synchronized(this) {
            if (id < items!!.size) {
                items!![id] = null
            }
        }
    }

    /**
     * Each key is removed according to its type, all under one lock hold, so other locked readers
     * see either none or all of the removals.
     */
    fun removeKeys(toRemove: List<ItemKey>) {
        synchronized(this) { for (id in toRemove) { removeKey(id) } }
    }

    fun getAppItem(id: Int): Item? {
        synchronized(this) {
            return itemAt(id)
        }
    }

    /**
     * The content is built from at most the first 30 non-null apps in id order. For each, the
     * absolute values of its weight, its label's hash and its origin's hash are appended with no
     * separator.
     */
    override fun dump(channel: DumpChannel, kind: DumpEntry.Kind): DumpEntry {
        val sb = StringBuilder()
        for (item in items!!.filterNotNull().take(30)) {
            sb.append(Math.abs(item.weight))
            sb.append(Math.abs(item.label.hashCode()))
            sb.append(Math.abs(item.origin.hashCode()))
        }
        return DumpEntry(kind, content = sb, title = "", onClick = { _, _ -> })
    }

    fun clearItems(toRemove: ItemKey) {
        synchronized(this) {
            removeKey(toRemove)
        }
    }

    /** The widget slots of the home screen, made once. */
    fun widgetSlots(): WidgetSlots = synchronized(this) {
        // Created on the first call and stored, so later calls return the same instance.
        widgetSlots ?: WidgetSlots(context.context).also { widgetSlots = it }
    }

    fun pages(): ItemPages = pages

    fun mostUsed(): ItemPage = pages[ItemPages.PAGE_MOST_USED]

    /** Apps the user hid, in id order. */
    fun getHiddenApps(): ItemPage.Snapshot = synchronized(this) {
        // Snapshot of the apps with the excluded origin; array order makes it id order.
        ItemPage.Snapshot(items!!.filterNotNull().filter { it.origin.originId == ExcludedOrigin.DEFAULT.resolveId() })
    }

    /**
     * Every loaded app, hidden ones included, in id order.
     */
    fun getAllApps(): ItemPage.Snapshot = synchronized(this) { ItemPage.Snapshot(items!!.filterNotNull()) }

    /**
     * Hides [hidden], shows [favorites] on the favourites page and unhides [shown]; the origins
     * are saved and listeners told of the updated apps.
     */
    fun updateAppLists(hidden: List<IconSelection>, favorites: List<IconSelection>, shown: List<IconSelection>) {
        val updated = ArrayList<ItemInfo>()
        val adapter = context.database.getItemAdapter()
        // Each app is rebuilt with the new origin and put back into its own slot, and the origin
        // is written to the database. The new item is collected for the listeners.
        fun setOrigin(list: List<IconSelection>, origin: Int) {
            // Entries that are not Item are skipped.
            for (app in list.filterIsInstance<Item>()) {
                val item = Item(context, app.appInfo.copy(origin = origin))
                insertItem(item)
                adapter.setOrigin(item.appInfo.id, origin)
                updated.add(item)
            }
        }
        setOrigin(hidden, ExcludedOrigin.DEFAULT.resolveId())
        // Runs after hidden, so an app in both lists ends with origin 0 and appears twice in
        // updated.
        setOrigin(shown, 0)
        // Needed because insertItem does not clear the cache, and the visible set has just
        // changed.
        invalidateSortedCache()
        // Favourites are staged on their page and applied with update(); they do not go into
        // updated, so listeners hear nothing of them.
        if (favorites.isNotEmpty()) {
            pages[ItemPages.PAGE_FAVORITES].staged.setItems(favorites)
            pages[ItemPages.PAGE_FAVORITES].update()
        }
        // Passed as updates only; through the init listener this also notifies the most-used page
        // of each changed app.
        if (updated.isNotEmpty()) onItemsChanged(emptyList(), updated, emptyList())
    }

    companion object {
        /**
         * Reads apps, shortcuts and widgets from the model's database. The stored apps are matched
         * with the installed launcher activities: rows whose activity is gone are deleted, and
         * activities not yet stored are saved under new ids after the highest one.
         */
        fun loadData(model: ItemModel): RepositoryData {
            val db = model.database
            val adapter = db.getItemAdapter()
            val installed = AppsManager.launcherActivities(model.context)
            val components = installed.mapTo(HashSet()) { it.componentName }
            // Splits the stored rows by whether their component is still among the installed
            // launcher activities.
            val (stored, gone) = db.getItemDao().getAll().partition { it.componentName in components }
            val known = stored.mapTo(HashSet()) { it.componentName }
            // New ids continue after the adapter's highest id. With maxId 41, two newly found
            // activities get ids 42 and 43.
            var nextId = adapter.maxId() + 1
            val added = installed.filter { it.componentName !in known }.map { it.copy(id = nextId++) }
            // Rows of removed activities are deleted before the new ones are saved.
            gone.forEach { adapter.delete(it.id) }
            adapter.save(added)
            val apps = stored + added
            return RepositoryData(
                apps = apps,
                shortcuts = db.getShortcutHandler().getAllItems(),
                widgets = db.getWidgetProvider().getAll(),
                maxItemId = maxOf(apps.maxOfOrNull { it.id } ?: 0, db.getItemAdapter().maxId())
            )
        }
    }
}

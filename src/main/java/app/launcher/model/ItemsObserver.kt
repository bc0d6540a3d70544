package app.launcher.model

/** Observes the item pages whose ids it lists. */
abstract class ItemsObserver(val pageIds: Array<Int>) {
    abstract fun onItemsChanged(items: List<IconSelection>, boundItems: List<IconSelection>, cards: List<IconSelection>)

    open fun onItemChanged(position: Int, item: IconSelection) {}

    abstract fun onHidden()

    fun observes(pageId: Int): Boolean = pageId in pageIds
}

/**
 * A page of items (e.g. the most-used apps). New contents are staged in [staged] and shown
 * by update(), which tells the observers.
 */
class ItemPage(val id: Int) {

    /** Contents waiting for the next update(). */
    class Staged {
        @Volatile
        internal var pending: List<IconSelection>? = null

        fun setItems(items: List<IconSelection>) {
            pending = ArrayList(items)
        }
    }

    /** A fixed list of items. */
    class Snapshot(private val items: List<IconSelection>) {
        fun getItems(): List<IconSelection> = items
    }

    val staged = Staged()
    private var items: List<IconSelection> = emptyList()
    private val observers = ArrayList<ItemsObserver>()

    fun items(): List<IconSelection> = items

    fun addListener(observer: ItemsObserver) {
        observers.add(observer)
    }

    fun removeListener(observer: ItemsObserver) {
        observers.remove(observer)
    }

    /** Shows the staged contents; observers get the new items and the ones they replace. */
    fun update() {
        val next = staged.pending ?: return
        staged.pending = null
        val previous = items
        items = next
        for (o in ArrayList(observers)) o.onItemsChanged(next, previous, emptyList())
    }

    /** One item of the page changed in place. */
    fun notifyItemChanged(position: Int, item: IconSelection) {
        for (o in ArrayList(observers)) o.onItemChanged(position, item)
    }

    fun hide() {
        for (o in ArrayList(observers)) o.onHidden()
    }
}

/** Item pages by id, created on first use. */
class ItemPages {
    private val pages = HashMap<Int, ItemPage>()

    operator fun get(page: Int): ItemPage = synchronized(pages) { pages.getOrPut(page) { ItemPage(page) } }

    /** Registers the observer on every page it lists. */
    fun observe(observer: ItemsObserver) {
        for (id in observer.pageIds) get(id).addListener(observer)
    }

    companion object {
        const val PAGE_FAVORITES = 4
        const val PAGE_MOST_USED = 9
    }
}

package app.launcher.model

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.AppContainer
import dralalio.launcher.ui.HomeActivity

/** Kinds of home screens. */
enum class HomeType { HOME }

/** How [HomeScreenBase.scrollList] moves a list. */
enum class ScrollMode { SCROLL_TO_TOP, SMOOTH_SCROLL_TO_TOP }

/**
 * Base of a home screen: holds its rows (kept by the subclass), reaches the container and the home
 * controller, and answers the controller's scroll/refresh actions for the activity showing it.
 * [pages] are the item pages the screen shows; [parent] the screen it was opened from, if any.
 */
abstract class HomeScreenBase(
    private val launcher: AppContainer,
    val type: HomeType,
    val pages: Array<Int>,
    val parent: HomeScreenBase?,
) : WorkspaceMetrics.LayoutListener {

    private var items: MutableList<HomeHsi> = ArrayList()
    private var activity: HomeActivity? = null
    private var shown = false

    /** One observer per shown item page, telling this screen which page changed. */
    private val pageObservers = pages.map { id ->
        object : ItemsObserver(arrayOf(id)) {
            override fun onItemsChanged(items: List<IconSelection>, boundItems: List<IconSelection>, cards: List<IconSelection>) {
                val removed = boundItems.filter { it !in items }
                val added = items.filter { it !in boundItems }
                this@HomeScreenBase.onItemsChanged(id, boundItems, items, removed, added)
            }

            override fun onItemChanged(position: Int, item: IconSelection) {
                onItemAdded(id, item)
            }

            override fun onHidden() {}
        }
    }

    fun getLauncher(): AppContainer = launcher

    fun getContext(): Context = launcher.context

    fun getLauncherController(): HomeController = launcher.home.homeController

    /** The rows, sorted by the subclass; this list is what the home list shows. */
    fun rows(): MutableList<HomeHsi> = items

    fun replaceItems(list: MutableList<HomeHsi>) {
        items = list
        if (isVisibleState()) getLauncherController().refreshAll()
    }

    /** True while the home activity is started and shows this screen. */
    fun isVisibleState(): Boolean = shown && getLauncherController().isVisible()

    /** Called by the subclass once its rows are built. */
    protected open fun onInitialized() {
        launcher.metrics().addListener(this, false)
        val itemPages = launcher.itemRepository().pages()
        for (observer in pageObservers) itemPages[observer.pageIds[0]].addListener(observer)
    }

    fun attach(activity: HomeActivity?) {
        this.activity = activity
    }

    /** The home activity showing this screen, if one does. */
    fun getActivity(): HomeActivity? = activity

    /** Closes the panel over the list and scrolls the list back to the top. */
    fun collapse() {
        activity?.panel()?.close(true)
        resetScroll()
    }

    open fun onShown() {
        shown = true
        getLauncherController().refreshAll()
    }

    open fun onHidden() {
        shown = false
    }

    open fun resetScroll() {
        scrollToTop()
    }

    fun scrollToTop() {
        activity?.let { scrollList(it.homeList(), ScrollMode.SMOOTH_SCROLL_TO_TOP) }
    }

    /** Scrolls the list so the holder's row is shown. */
    fun scrollTo(holder: RecyclerView.ViewHolder) {
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) activity?.homeList()?.smoothScrollToPosition(position)
    }

    /** Recreates the activity showing this screen, or else sends it to the back. */
    fun refresh(recreate: Boolean) {
        val host = activity ?: return
        if (recreate) host.recreate() else host.moveTaskToBack(true)
    }

    fun scrollList(list: RecyclerView, mode: ScrollMode) {
        when (mode) {
            ScrollMode.SCROLL_TO_TOP -> list.scrollToPosition(0)
            ScrollMode.SMOOTH_SCROLL_TO_TOP -> list.smoothScrollToPosition(0)
        }
    }

    override fun onLayoutChanged(metrics: WorkspaceMetrics) = onMetricsChanged(metrics)

    open fun onMetricsChanged(metrics: WorkspaceMetrics) {}

    open fun onItemAdded(page: Int, info: ItemInfo) {}

    open fun onItemRemoved(page: Int, info: ItemInfo) {}

    open fun onItemsChanged(page: Int, previous: List<ItemInfo>, current: List<ItemInfo>,
                            removed: Collection<ItemInfo>, added: Collection<ItemInfo>) {}

    open fun destroy() {
        launcher.metrics().removeListener(this)
        val itemPages = launcher.itemRepository().pages()
        for (observer in pageObservers) itemPages[observer.pageIds[0]].removeListener(observer)
        attach(null)
        shown = false
    }
}

/**
 * Height of the home header (the at-a-glance area above the rows): the top offset without a
 * swapped widget, which the swap's lowered offset leaves as it is.
 */
fun WorkspaceMetrics.headerHeight(): Int = defaultTopOffset()

/** Top offset that leaves [height] pixels for the header, within the allowed range. */
fun WorkspaceMetrics.topOffsetFor(height: Int): Int = clampFavoritesTopPadding(height)

/** The top offset without a swapped widget. */
fun WorkspaceMetrics.defaultTopOffset(): Int = clampFavoritesTopPadding(clampedFavoritesTopPadding)

fun WorkspaceMetrics.setTopOffset(offset: Int) = setCurrentTopPadding(offset)

/** Keeps the top offset set and tells the layout listeners. */
fun WorkspaceMetrics.applyChanges() {
    saveFavoritesTopPadding()
    setHeightAndRecompute(getHeight())
}

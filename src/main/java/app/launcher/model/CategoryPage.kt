package app.launcher.model

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import dralalio.launcher.core.AppContainer
import dralalio.launcher.scrollbar.SectionedList.SectionEntry

/** Kinds of category pages. */
enum class Category { BLACKLIST, HIDDEN_APPS_EDIT }

/** An icon shown in a page's action slot. */
class ActionIcon(context: Context, val res: Int) {
    val drawable = context.getDrawable(res)
}

/** Title of a page; higher priority wins where several pages offer one. */
class PageHeader(val title: CharSequence, val priority: Int = 0)

/** How the app's settings screen is opened. */
enum class LaunchAction { LAUNCH_SETTINGS }

/** Opens the settings screen from [activity]; without one there is nothing to open it from. */
object SettingsLauncher {
    fun open(activity: android.app.Activity?, action: LaunchAction) {
        activity ?: return
        activity.startActivity(
            android.content.Intent(activity, dralalio.launcher.settings.SettingsActivity::class.java).setAction(action.name)
        )
    }
}

/**
 * A page of the launcher list showing one category of items. It rebuilds its rows (buildItems)
 * when shown and whenever an observed item page changes.
 */
abstract class CategoryPage(
    private val app: AppContainer,
    val category: Category,
    pageIds: Array<Int>
) : ItemsObserver(pageIds), Page {

    val adapter = ItemAdapter()
    private var scrollItems: List<SectionEntry> = emptyList()

    init {
        app.itemRepository().pages().observe(this)
    }

    fun getContext(): Context = app.context

    fun getAppContainer(): AppContainer = app

    fun getPageStack() = app.getPageStack()

    abstract fun getHeaderItem(): PageHeader

    open fun getIconItem(): ActionIcon? = null

    /** Fills the rows; true when it did. */
    abstract fun buildItems(): Boolean

    open fun onSettingsAction(): Boolean = false

    open fun onInfoClick(view: View) {
        app.getEventLogger().logEvent("category_info_${category.name.lowercase()}")
    }

    open fun onResume() {
        buildItems()
    }

    fun setItems(items: List<BaseItem>) = adapter.setItems(items)

    fun getItems(): List<BaseItem> = adapter.getItems()

    fun setScrollItems(items: List<SectionEntry>) {
        scrollItems = items
    }

    fun getScrollItems(): List<SectionEntry> = scrollItems

    /**
     * The page's header row (its title, and its icon, whose tap is the info click; a long press is
     * the settings action, as on the home header) above its list, with the side padding of home rows.
     */
    override fun createView(context: Context): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        setPadding(pad, 0, pad, 0)
        val header = ItemAdapter.IconTitleHolder(context)
        header.getTitleView().text = getHeaderItem().title
        header.getIconView().setImageDrawable(getIconItem()?.drawable)
        header.getIconContainer().setOnClickListener { onInfoClick(it) }
        header.itemView.setOnLongClickListener { onSettingsAction() }
        addView(header.itemView)
        addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@CategoryPage.adapter
            // A change animation ends at full alpha, which would undo the dimming of hidden apps.
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    override fun onShown() = onResume()

    override fun onItemsChanged(items: List<IconSelection>, boundItems: List<IconSelection>, cards: List<IconSelection>) {
        buildItems()
    }

    override fun onHidden() {}
}

/** A row of the page's top bar, as tall as the bar [mode] gives (0: none). */
class TopBarItem(app: AppContainer, val mode: Int) : BaseItem(app, TYPE_TOP_BAR, TYPE_TOP_BAR.toLong()) {
    override fun bindViewHolder(viewHolder: ItemAdapter.ViewHolder) {
        super.bindViewHolder(viewHolder)
        val height = if (mode == 0) 0 else owner().context.resources.getDimensionPixelSize(dralalio.launcher.R.dimen.toolbar_padding_size)
        viewHolder.itemView.minimumHeight = height
        (viewHolder as? ItemAdapter.IconTitleHolder)?.getTitleView()?.text = ""
    }

    companion object {
        const val TYPE_TOP_BAR = 20
    }
}

/** A section title row. */
class SectionTitleItem(app: AppContainer, titleRes: Int) :
    TitledIconItem(app, TYPE_SECTION_TITLE, titleRes.toLong(), app.context.getText(titleRes), null) {
    companion object {
        const val TYPE_SECTION_TITLE = 21
    }
}

/** An app's row: icon and label, opening the app on tap. */
open class AppItem(app: AppContainer, selection: IconSelection) : SelectionItem(app, selection = selection)

/** Ids of list rows made from items: key type in the high bits, key id in the low. */
object ItemIds {
    fun idFor(selection: IconSelection): Long =
        (selection.itemKey.type.toLong() shl 32) or (selection.itemKey.id.toLong() and 0xffffffffL)
}

package app.launcher.model

import android.content.Intent
import android.provider.AlarmClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dralalio.launcher.core.AppContainer
import dralalio.launcher.notification.NotificationHub
import kotlinx.coroutines.launch

/** Kinds of home rows, in the order the home list shows them (HsiComparator sorts by ordinal); NONE is no row. */
enum class RowType { SEARCH, AT_A_GLANCE, CLOCK, CALENDAR, MOST_USED, MOST_USED_INFO, MEDIA, WIDGET, NONE }

/**
 * A row of the home list ("home screen item"). Rows sort by [rowType], then [order]; each row
 * builds its own view and fills it when bound.
 */
abstract class HomeHsi(app: AppContainer, private val type: RowType, id: Long, viewType: Int = ItemListAdapter.viewTypeOf(type)) :
    BaseItem(app, viewType, id) {

    open fun rowType(): RowType = type

    open fun order(): Int = 0

    /** A fresh view for rows of this kind. */
    abstract fun createView(parent: ViewGroup): View

    override fun toString(): String = "${javaClass.simpleName}(${rowType()}, ${order()})"
}

/** A row showing one item (an app) of a [HsiSource], with its app's notification dot. */
open class HomeInfoHsi(
    private val app: AppContainer,
    private val info: ItemInfo,
    type: RowType,
    private val order: Int,
) : HomeHsi(app, type, info.itemKey.id.toLong()), NotificationHub.Decoratable {

    private var dot = false

    fun item(): ItemInfo = info

    fun hasDot(): Boolean = dot

    override val dotDescriptor: ItemDescriptor? get() = info.itemDescriptor

    override fun setDotVisible(visible: Boolean) {
        if (dot == visible) return
        dot = visible
        val controller = app.home.homeController
        val index = controller.currentScreen()?.rows()?.indexOf(this) ?: -1
        if (index >= 0 && controller.isVisible()) controller.notifyChanged(index)
    }

    override fun order(): Int = order

    override fun createView(parent: ViewGroup): View = LinearLayout(parent.context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad / 2, pad, pad / 2)
        val size = (40 * resources.displayMetrics.density).toInt()
        addView(ImageView(context), LinearLayout.LayoutParams(size, size))
        addView(TextView(context).apply {
            setPadding(pad, 0, 0, 0)
            typeface = app.launcher.typeface(false, false)
        })
    }

    override fun onBindView(holder: ItemAdapter.ItemHolder, view: View) {
        super.onBindView(holder, view)
        val row = view as ViewGroup
        val icon = row.getChildAt(0) as ImageView
        val label = row.getChildAt(1) as TextView
        label.text = if (dot) "${info.getLabelText()} \u2022" else info.getLabelText()
        label.visibility = if (isLabelHidden()) View.GONE else View.VISIBLE
        view.contentDescription = info.getLabelText()
        icon.setImageDrawable(info.getIcon())
        if (!info.hasIcon()) {
            app.launch {
                val drawable = info.loadIconAsync()
                if (holder.boundItem === this@HomeInfoHsi) icon.setImageDrawable(drawable)
            }
        }
        view.setOnClickListener { info.open(app, it) }
    }

    override fun equals(other: Any?): Boolean =
        other is HomeInfoHsi && other.rowType() == rowType() && other.info == info && other.order == order

    override fun hashCode(): Int = info.hashCode() * 31 + rowType().ordinal
}

/** Supplies items shown as home rows, and the rows for them. */
interface HsiSource {
    fun items(): List<ItemInfo>

    /** The row for [info], or null when this source does not show it. */
    fun createHsi(info: ItemInfo): HomeInfoHsi?

    fun onItemsRemoved(removed: List<ItemInfo>) {}
}

/**
 * Source of the apps answering [intent] (the search, clock or calendar app), shown as one row of
 * [type] each. The answering packages are looked up again when an item page changes or apps are
 * removed.
 */
abstract class AppRowSource(
    protected val app: AppContainer,
    protected val screen: HomeScreen,
    private val type: RowType,
    private val intent: Intent,
    private val limit: Int = 1,
) : HsiSource {

    private var packages: Set<String>? = null

    private fun packages(): Set<String> = packages ?: app.context.packageManager
        .queryIntentActivities(intent, 0)
        .mapTo(LinkedHashSet()) { it.activityInfo.packageName }
        .also { packages = it }

    override fun items(): List<ItemInfo> {
        val wanted = packages()
        if (wanted.isEmpty()) return emptyList()
        return app.itemRepository().getVisibleApps()
            .filter { it.itemDescriptor.packageName in wanted }
            .take(limit)
    }

    override fun createHsi(info: ItemInfo): HomeInfoHsi? {
        val index = items().indexOf(info)
        return if (index < 0) null else HomeInfoHsi(app, info, type, index)
    }

    override fun onItemsRemoved(removed: List<ItemInfo>) {
        packages = null
    }

    fun onPageUpdated(page: Int) {
        packages = null
    }
}

/** The search app's row, first in the list. */
class SearchHsi(app: AppContainer, screen: HomeScreen) :
    AppRowSource(app, screen, RowType.SEARCH, Intent(Intent.ACTION_WEB_SEARCH))

/** The clock app's row, under the at-a-glance header. */
class ClockHsi(app: AppContainer, screen: HomeScreen) :
    AppRowSource(app, screen, RowType.CLOCK, Intent(AlarmClock.ACTION_SHOW_ALARMS))

/**
 * The calendar app's row; starting it starts the app's calendar event provider, whose next events
 * the at-a-glance header shows.
 */
class CalendarHsi(app: AppContainer, screen: HomeScreen) :
    AppRowSource(app, screen, RowType.CALENDAR, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR)) {

    fun start() = app.home.startCalendar()

    fun nextEvent(): UpcomingEvents? = app.home.calendarEvents?.nextEvent
}

/** The most-used apps, one row each in usage order. */
class RecentAppsHsi(private val app: AppContainer, private val screen: HomeScreen) : HsiSource {

    override fun items(): List<ItemInfo> = app.itemRepository().mostUsed().items()

    override fun createHsi(info: ItemInfo): HomeInfoHsi? {
        val index = items().indexOf(info)
        return if (index < 0) null else HomeInfoHsi(app, info, RowType.MOST_USED, index)
    }

    /** Removed apps leave the most-used page at once, not at the next recount. */
    override fun onItemsRemoved(removed: List<ItemInfo>) {
        val page = app.itemRepository().mostUsed()
        page.staged.setItems(page.items().filter { it !in removed })
        page.update()
    }
}

package dralalio.launcher.ui

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.launcher.model.AppChanges
import app.launcher.model.CalendarEventProvider
import app.launcher.model.HomeController
import app.launcher.model.HomeHeader
import app.launcher.model.HomeScreen
import app.launcher.model.HomeInfoHsi
import app.launcher.model.ItemListAdapter
import app.launcher.model.RowType
import app.launcher.model.ScreenMode
import app.launcher.model.ThemingManager
import app.launcher.model.TipQueue
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.Disposable

/**
 * The home parts of the container (AppContainer.home): the one home controller and screen, and
 * the controllers of the home activity's views, which an activity attaches while it lives.
 */
class HomeModule(val app: AppContainer) : Disposable {
    val homeController = HomeController()
    val tipQueue = TipQueue()
    val appChanges = AppChanges(app)
    val headerController = HomeHeader()
    val overlayController = OverlayController()
    val mediaIndicator = MediaIndicator()
    val views = HomeViews(app)
    val panelTracker = PanelTracker()

    private var screen: HomeScreen? = null

    /** The home screen; built on first use and kept for every home activity. */
    val homeScreen: HomeScreen
        get() = screen ?: HomeScreen(app, homeController).also { screen = it }

    /** The calendar events the at-a-glance header shows, once the home screen started them. */
    var calendarEvents: CalendarEventProvider? = null
        private set

    init {
        app.registerDisposable(this)
        // A new theme or font set rebuilds the home activity, once it shows, with them.
        app.appState.themeState.addListener(Runnable { homeController.requestRecreate() })
        app.resultDispatcher.addFontChangeListener { homeController.requestRecreate() }
    }

    fun startCalendar() {
        if (calendarEvents == null) {
            calendarEvents = CalendarEventProvider({ screen?.recreateAtAGlanceHsi() }, app)
        }
    }

    override fun dispose() {
        screen?.destroy()
        screen = null
    }
}

/** Views of the home activity that non-view code reaches. */
class HomeViews(private val app: AppContainer) {
    private var list: RecyclerView? = null
    private val detached by lazy { RecyclerView(app.context) }

    fun attach(list: RecyclerView?) {
        this.list = list
    }

    /** The home list; a detached one (where scrolling does nothing) while no activity shows it. */
    fun homeList(): RecyclerView = list ?: detached
}

/** The scrim over the top of the home list, shown while the home screen is. */
class OverlayController {
    private var view: View? = null
    private var active = false

    fun attach(view: View?) {
        this.view = view
        refresh()
    }

    fun isActive() = active

    fun setActive(active: Boolean) {
        this.active = active
        view?.visibility = if (active) View.VISIBLE else View.GONE
    }

    /** Redraws the scrim in the colour of the current background (dark or light). */
    fun refresh() {
        val view = view ?: return
        val dark = ThemingManager.isDarkBackground(view.context)
        val color = if (dark) Color.argb(0x66, 0, 0, 0) else Color.argb(0x33, 0xff, 0xff, 0xff)
        view.background = ScrimBackground.create(color, 8, Gravity.TOP)
        view.visibility = if (active) View.VISIBLE else View.GONE
    }
}

/** The dot showing that media is playing. */
class MediaIndicator {
    private var view: View? = null
    private var active = false

    fun attach(view: View?) {
        this.view = view
        view?.visibility = if (active) View.VISIBLE else View.GONE
    }

    fun isActive() = active

    fun setActive(active: Boolean) {
        this.active = active
        view?.visibility = if (active) View.VISIBLE else View.GONE
    }
}

/** Remembers whether the home panel is open, for observers. */
class PanelTracker {
    val panelOpen = MutableLiveData(false)

    fun track(panel: HomePanel) {
        panelOpen.value = panel.isOpen()
    }

    fun isOpen(): Boolean = panelOpen.value == true
}

/** The panel over the home list: every visible app, sorted, one row each. */
class HomePanel(private val app: AppContainer, val view: FrameLayout) {
    val list = RecyclerView(view.context)
    private var rows: List<HomeInfoHsi> = emptyList()

    init {
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = ItemListAdapter { rows }
        view.addView(list, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        view.visibility = View.GONE
    }

    fun isOpen(): Boolean = view.visibility == View.VISIBLE

    fun rows(): List<HomeInfoHsi> = rows

    fun open() {
        rows = app.itemRepository().getSortedItems().mapIndexed { i, info -> HomeInfoHsi(app, info, RowType.MOST_USED, i) }
        list.adapter?.notifyDataSetChanged()
        view.visibility = View.VISIBLE
        app.kustom.sendScreenMode(ScreenMode.PANEL)
        view.translationY = view.height.toFloat()
        view.animate().translationY(0f).setDuration(200).start()
    }

    fun close(animate: Boolean) {
        if (!isOpen()) return
        app.kustom.sendScreenMode(ScreenMode.HOME)
        if (animate) {
            view.animate().translationY(view.height.toFloat()).setDuration(200)
                .withEndAction { view.visibility = View.GONE }.start()
        } else {
            view.animate().cancel()
            view.visibility = View.GONE
        }
    }

    fun scrollToTop() {
        list.scrollToPosition(0)
    }
}

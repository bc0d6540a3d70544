package dralalio.launcher.core

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.content.edit
import app.launcher.model.AppSelectionDispatcher
import app.launcher.model.AppSelector
import app.launcher.model.HomeAction
import app.launcher.model.HomeController
import app.launcher.model.Page
import app.launcher.model.SelectionProvider
import model.LogHelper
import java.util.concurrent.CopyOnWriteArrayList

/** Features whose availability depends on the device and the app's manifest. */
class FeatureManager(private val context: Context) {

    class Feature(private val check: () -> Boolean) {
        val isAvailable: Boolean get() = check()
    }

    /** Calendar events need the calendar permission to be declared by the app. */
    val calendarAccess = Feature { requestsPermission(Manifest.permission.READ_CALENDAR) }

    private fun requestsPermission(permission: String): Boolean = try {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.contains(permission) == true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * The app's usage log: events are kept in order (the newest [MAX_EVENTS]) and written to the
 * debug log; app count and boot state are saved in preferences.
 */
class EventLogger(private val preferences: SharedPreferences) {
    private val events = ArrayDeque<String>()

    fun log(name: String) {
        synchronized(events) {
            events.addLast(name)
            if (events.size > MAX_EVENTS) events.removeFirst()
        }
        LogHelper.d("event: %s", name)
    }

    fun logEvent(name: String) = log(name)

    fun track(name: String) = log(name)

    fun events(): List<String> = synchronized(events) { events.toList() }
    fun setAppCount(count: Int) {
        preferences.edit { putInt(KEY_APP_COUNT, count) }
        log("app_count")
    }

    fun analytics(): EventLogger = this

    fun logSelection(provider: SelectionProvider, selector: AppSelector) = log("app_selection:${provider.uuid()}:${selector.label()}")

    fun setBootCompleted(completed: Boolean) {
        preferences.edit { putBoolean(KEY_BOOT_COMPLETED, completed) }
        if (completed) log("boot_completed")
    }

    companion object {
        const val MAX_EVENTS = 100
        const val KEY_APP_COUNT = "dralalio.launcher.key.APP_COUNT"
        const val KEY_BOOT_COMPLETED = "dralalio.launcher.key.BOOT_COMPLETED"

        /** Logs a change of the adaptive icon shape. */
        fun log(modules: LauncherModules) = modules.analytics.log("icon_shape_changed")
    }
}

/** Starts intents from the resumed activity, or from the app context as a new task. */
class ActivityStarter(private val model: ItemModel) {

    /** False when no activity can handle the intent. */
    fun startIntent(intent: Intent): Boolean {
        val activity: Activity? = (model as AppContainer).widgets.currentActivity()
        return try {
            if (activity != null) activity.startActivity(intent)
            else model.context.startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: ActivityNotFoundException) {
            LogHelper.w(e, "no activity for %s", intent)
            false
        }
    }
}

/** The launcher's stack of pages; while locked, pages can be pushed but not popped. */
class PageStack {
    private val pages = ArrayList<Page>()
    private var locked = false
    val isStackLocked: Boolean get() = locked

    val size: Int get() = pages.size

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    fun peek(): Page? = pages.lastOrNull()

    /** Told after each push and pop (the home activity shows the top page). */
    var onChanged: (() -> Unit)? = null

    fun push(page: Page) {
        peek()?.onHidden()
        pages.add(page)
        page.onShown()
        onChanged?.invoke()
    }

    /** False when locked or empty. */
    fun pop(): Boolean {
        if (locked || pages.isEmpty()) return false
        pages.removeAt(pages.size - 1).onHidden()
        peek()?.onShown()
        onChanged?.invoke()
        return true
    }
}

/** Hints shown once: each is a bit, saved when marked done. */
class HintManager(private val preferences: SharedPreferences) {

    fun isDone(hint: Long): Boolean = preferences.getLong(KEY_HINTS, 0L) and hint == hint

    fun markDone(hint: Long) {
        val flags = preferences.getLong(KEY_HINTS, 0L)
        if (flags and hint != hint) preferences.edit { putLong(KEY_HINTS, flags or hint) }
    }

    companion object {
        const val KEY_HINTS = "dralalio.launcher.key.HINT_FLAGS"
    }
}

/** Listeners told when something changes; [notifyChanged] tells them all. */
open class ChangeNotifier {
    private val listeners = CopyOnWriteArrayList<Runnable>()
    fun addListener(listener: Runnable) = listeners.addIfAbsent(listener)
    fun removeListener(listener: Runnable) = listeners.remove(listener)
    fun notifyChanged() = listeners.forEach { it.run() }
}

/**
 * The launcher's state: whether first setup is done, the theme state and the UI settings;
 * [refresh] tells its listeners to redraw.
 */
class LauncherState(private val preferences: SharedPreferences, private val tracker: EventLogger) : ChangeNotifier() {
    val themeState = ChangeNotifier()
    val settings = UiSettings()
    private val dispatcher = AppSelectionDispatcher()

    fun dispatcher(): AppSelectionDispatcher = dispatcher
    fun commit() = dispatcher.commit()
    fun tracker(): EventLogger = tracker

    fun isInitialized(): Boolean = preferences.getBoolean(KEY_INITIALIZED, false)

    fun setInitialized(initialized: Boolean) {
        preferences.edit { putBoolean(KEY_INITIALIZED, initialized) }
        notifyChanged()
    }

    fun refresh() = notifyChanged()

    inner class UiSettings {
        var isOptimizeAppList: Boolean
            get() = preferences.getBoolean(KEY_OPTIMIZE_APP_LIST, false)
            set(value) = preferences.edit { putBoolean(KEY_OPTIMIZE_APP_LIST, value) }

        fun getTopBarMode(): Int = preferences.getInt(KEY_TOP_BAR_MODE, 0)
    }

    companion object {
        const val KEY_INITIALIZED = "dralalio.launcher.key.LAUNCHER_INITIALIZED"
        const val KEY_OPTIMIZE_APP_LIST = "dralalio.launcher.key.OPTIMIZE_APP_LIST"
        const val KEY_TOP_BAR_MODE = "dralalio.launcher.key.TOP_BAR_MODE"
    }
}

/** The home grid: a reload rebuilds the home activity from the current items. */
class HomeGrid(private val model: ItemModel) {
    fun reload() = model.navigation.homeController.queueAction(HomeAction.RECREATE_HOME_ACTIVITY)
}

/** Reaches the home controller (under the names pages, homeController, getHome()) and the page stack. */
class Navigation(private val model: ItemModel) {
    val homeController: HomeController get() = model.home.homeController
    val pages: HomeController get() = homeController
    fun getHome(): HomeController = homeController

    /** Pops the top page; false when nothing was popped. */
    fun popScreen(): Boolean = model.pageStack.pop()
}

/*
 * Base of the app's single object graph. It owns the application Context, a coroutine scope, the
 * list of disposables and the eagerly built stores: SharedPreferences, result dispatcher, remote
 * config and dump registry. Every other service is a lazy property created on first access. Many
 * services are also reachable under alias properties and functions, which all return the same
 * instance. Services that need subclass parts cast this to LauncherComponents or AppContainer, so
 * they work only on an object built as those subclasses. dispose() ends everything: the scope
 * first, then the registered disposables.
 */
package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager
import android.preference.PreferenceManager
import app.launcher.model.ClockWidget
import app.launcher.model.DumpRegistry
import app.launcher.model.LaunchHandler
import app.launcher.model.PermissionHost
import app.launcher.model.ThemingManager
import app.launcher.model.VariableRegistry
import app.launcher.model.WorkspaceMetrics
import common.IconChangeListener
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.icon.CustomIconManager
import dralalio.launcher.icon.IconManager
import dralalio.launcher.savesystem.Database
import dralalio.launcher.savesystem.RemoteConfigManager
import dralalio.launcher.ui.HomeModule
import dralalio.launcher.util.Connectivity
import dralalio.launcher.util.WidgetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import model.DialogFlags
import model.OnboardingManager
import shared.ResultDispatcher
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Base of the one container object: every part is reachable here
 * under each name its callers use. Only [AppContainer] is ever built, so the casts to the
 * subclasses are safe; services are lazy so they may be asked for while the modules are built.
 */
abstract class ItemModel(config: AppContainer.Config) : CoroutineScope {

    /**
     * The application context is kept when there is one, so the long-lived graph does not hold on
     * to an activity passed in; otherwise the passed context is used.
     */
    val context: Context = config.context.applicationContext ?: config.context
    private val scopeHolder = CoroutineScopeHolder()
    private val disposables = ArrayList<Disposable>()

    /**
     * Read through scopeHolder on each access, so launch and this scope share one coroutine
     * context.
     */
    override val coroutineContext: CoroutineContext get() = scopeHolder.scope.coroutineContext

    /** The app's default SharedPreferences, the store [preferences] wraps. */
    val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    val resultDispatcher = ResultDispatcher()
    val config = RemoteConfigManager(context)
    val dumpRegistry = DumpRegistry()
    /**
     * Opened on first access, not while the graph is built.
     */
    val database: Database by lazy { Database.open(context) }

    abstract val preferences: DialogFlags

    /**
     * A getter, not a stored field: the cast runs at each use and succeeds only when the concrete
     * object extends LauncherComponents.
     */
    private val components get() = this as LauncherComponents

    fun launch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        scopeHolder.scope.launch(context, block = block)

    fun registerDisposable(disposable: Disposable) {
        synchronized(disposables) { disposables.add(disposable) }
    }

    /** Cancels the scope, then disposes everything registered, newest first. */
    open fun dispose() {
        scopeHolder.scope.cancel()
        // The list is copied and cleared under the lock and disposed outside it. A dispose that
        // registers something therefore does not touch the list being walked, and a second
        // dispose() finds nothing left. The order is reversed: AppContainer registers the
        // ClockWidget and then the timer stopper, so the timer stops before the clock is disposed.
        val all = synchronized(disposables) { disposables.toList().also { disposables.clear() } }
        all.asReversed().forEach { it.dispose() }
    }

    // Contexts
    val contextHolder: ItemModel get() = this
    val appContext: Context get() = context
    val activityContext: Context get() = context
    val container: Context get() = context
    fun context(): Context = context
    @JvmName("contextOf")
    fun getContext(): Context = context
    fun integrationContext(): Context = context

    // Preferences and remote settings
    val prefs: DialogFlags get() = preferences
    fun preferences(): DialogFlags = preferences
    @JvmName("preferencesOf")
    fun getPreferences(): DialogFlags = preferences
    val remoteConfig: RemoteConfigManager get() = config
    val repository: Database get() = database
    /**
     * Looked up from the system on every read.
     */
    val userManager: UserManager get() = context.getSystemService(UserManager::class.java)
    val homeHolder: LauncherComponents get() = components
    val appsModel get() = components.storage.mostUsed()

    // Dialogs and looks
    val dialogManager: DialogManager by lazy { DialogManager(this) }
    val dialogs: DialogManager get() = dialogManager
    fun dialogs(): DialogManager = dialogManager
    @JvmName("dialogManagerOf")
    fun getDialogManager(): DialogManager = dialogManager
    fun getDialogHost(): DialogManager = dialogManager
    val theme: ThemingManager by lazy { ThemingManager.createThemingManager(this) }
    val themes: ThemingManager get() = theme
    fun wallpaper(): ThemingManager = theme
    val iconChangeListener: IconChangeListener by lazy { IconChanges(components) }
    /**
     * Creating the icon manager also creates iconChangeListener, whose IconChanges passes changed
     * items on to the item repository as updates.
     */
    val iconModule: IconManager by lazy { IconManager(context, preferences, iconChangeListener) }
    fun getIconManager(): IconManager = iconModule
    val customIconManager: CustomIconManager by lazy { CustomIconManager(context) }
    val connectivity: Connectivity by lazy { Connectivity(context) }
    val registry: VariableRegistry by lazy { VariableRegistry(context) }
    val widgetHelper: WidgetHelper by lazy { WidgetHelper(context) }
    val metrics: WorkspaceMetrics by lazy { WorkspaceMetrics(context, preferences) }
    fun metrics(): WorkspaceMetrics = metrics

    // Home
    val home: HomeModule by lazy { HomeModule(this as AppContainer) }
    val navigation: Navigation by lazy { Navigation(this) }
    val controller: Navigation get() = navigation
    val navigator: Navigation get() = navigation
    @JvmName("navigationOf")
    fun getNavigation(): Navigation = navigation
    /**
     * Each of these reads a part of home, so the first call also builds HomeModule, which needs
     * this to be an AppContainer.
     */
    fun tipQueue() = home.tipQueue
    fun appChanges() = home.appChanges
    fun headerController() = home.headerController
    fun overlayController() = home.overlayController
    fun mediaIndicator() = home.mediaIndicator
    fun views() = home.views
    fun panelTracker() = home.panelTracker
    fun getHomeScreen() = home.homeScreen
    private var clock: ClockWidget? = null
    fun attachClock(clock: ClockWidget) {
        this.clock = clock
    }
    /**
     * Throws IllegalStateException until attachClock has run; tickSource goes through this too.
     */
    fun ticker(): ClockWidget = checkNotNull(clock) { "clock not attached" }
    val tickSource: ClockWidget get() = ticker()

    // Small services
    val permissionHost: PermissionHost by lazy { PermissionHost(resultDispatcher) }
    /**
     * PermissionManager registers itself with permissionHost when built, so the first read here
     * also creates permissionHost.
     */
    val permissionManager: PermissionManager by lazy { PermissionManager(this) }
    val permissions: PermissionManager get() = permissionManager
    val promptManager: PromptManager by lazy { PromptManager() }
    val featureManager: FeatureManager by lazy { FeatureManager(context) }
    val analytics: EventLogger by lazy { EventLogger(preferences) }
    val tracker: EventLogger get() = analytics
    fun getEventLogger(): EventLogger = analytics
    val activityStarter: ActivityStarter by lazy { ActivityStarter(this) }
    val launchHandler: LaunchHandler by lazy { LaunchHandler() }
    val pageStack: PageStack by lazy { PageStack() }
    @JvmName("pageStackOf")
    fun getPageStack(): PageStack = pageStack
    val hintManager: HintManager by lazy { HintManager(preferences) }
    @JvmName("hintManagerOf")
    fun getHintManager(): HintManager = hintManager
    /**
     * Building the state also creates analytics, since the state takes the event logger along with
     * preferences.
     */
    val appState: LauncherState by lazy { LauncherState(preferences, analytics) }
    fun state(): LauncherState = appState
    fun getLauncherState(): LauncherState = appState
    fun getUiState(): LauncherState = appState
    fun getUiSettings(): LauncherState.UiSettings = appState.settings
    val homeGrid: HomeGrid by lazy { HomeGrid(this) }
    @JvmName("homeGridOf")
    fun getHomeGrid(): HomeGrid = homeGrid
    val onboarding: OnboardingManager by lazy { OnboardingManager(this, components.settings) }
    @JvmName("onboardingOf")
    fun getOnboarding(): OnboardingManager = onboarding
}

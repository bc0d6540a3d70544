package dralalio.launcher.core

import android.content.Context
import app.launcher.model.ClockWidget
import app.launcher.model.ItemInfo
import app.launcher.model.KustomVariableSender
import common.IconChangeListener
import dralalio.launcher.notification.NotificationCenter
import model.LauncherUi
import model.PurchaseState

/**
 * The one object graph of the app: every module of [LauncherComponents] and [LauncherModules],
 * built in declaration order, then the parts that need them all.
 */
class AppContainer(config: Config) : LauncherModules(config) {

    /** Carries what the graph is built from. */
    class Config(val context: Context)

    /** Nothing else starts the Kustom sender; it listens for its package from here on. */
    val kustom = KustomVariableSender(this)

    init {
        this.config.fetchConfig()
        theme
        iconModule.refreshIconShapeIfNeeded(this)
        registerDisposable(ClockWidget(this))
        timer.start()
        registerDisposable(object : Disposable {
            override fun dispose() = timer.stop()
        })
    }

    val launcher: LauncherUi get() = launcherUi
    fun appearance(): LauncherUi = launcherUi

    val premium: PurchaseState get() = settings
    val purchases: PurchaseState get() = settings
    fun billing(): PurchaseState = settings
    fun purchaseState(): PurchaseState = settings

    fun notificationHub(): NotificationCenter = notifications

    fun itemRepository() = storage
    fun getAppRepository() = storage
    fun shortcuts() = shortcuts
    val calendarDataSource get() = calendar
    val activity get() = widgets
}

/** Tells the item repository's listeners about items whose icons changed. */
internal class IconChanges(private val components: LauncherComponents) : IconChangeListener {
    override fun onIconsChanged(items: List<ItemInfo>) {
        if (items.isNotEmpty()) components.storage.onItemsChanged(emptyList(), items, emptyList())
    }
}

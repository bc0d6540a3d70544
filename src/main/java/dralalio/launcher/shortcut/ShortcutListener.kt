package dralalio.launcher.shortcut

import android.app.Activity
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Handler
import android.os.Looper
import android.os.UserHandle
import android.view.View
import app.launcher.model.PendingRemoval
import app.launcher.model.RemoveDisabledTask
import common.IconSelection
import dralalio.launcher.icon.IconFactory
import dralalio.launcher.core.LauncherModules
import dralalio.launcher.sesame.SesameManager
import dralalio.launcher.util.ShortcutList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ContactsManager
import model.ShortcutKey
import model.ShortcutProvider

/**
 * Keeps the stored shortcuts in step with LauncherApps: on start and whenever apps or shortcuts
 * change, it reloads the provider and runs a CheckShortcutsChangedTask, whose changed package/user
 * keys insert() stores again and hands to the listeners.
 */
class ShortcutListener(
    private val modules: LauncherModules,
    private val contacts: ContactsManager,
    private val sesame: SesameManager
) : LauncherApps.Callback() {

    fun interface Listener {
        fun onShortcutsChanged(keys: Set<ShortcutKey>)
    }

    val provider = ShortcutProvider(modules)
    private val listeners = ArrayList<Listener>()
    private val launcherApps: LauncherApps? = modules.context.getSystemService(LauncherApps::class.java)

    init {
        launcherApps?.registerCallback(this, Handler(Looper.getMainLooper()))
        refresh()
    }

    fun addListener(l: Listener) { listeners.add(l) }

    fun removeListener(l: Listener) { listeners.remove(l) }

    /** Reloads the shortcuts and compares them with the stored ones. */
    fun refresh() {
        modules.launch {
            withContext(Dispatchers.IO) { provider.reload() }
            CheckShortcutsChangedTask(modules, this@ShortcutListener, provider)
        }
    }

    /** Stores the provider's current shortcuts for each changed package/user and tells listeners. */
    fun insert(keys: ShortcutList<ShortcutKey>) {
        modules.launch {
            withContext(Dispatchers.IO) {
                val repository = modules.repository.shortcutRepository
                for (key in keys) {
                    val stored = repository.queryByPackage(key.packageName, key.userId)
                    repository.removeIds(stored.map { it.entity.rowId })
                    stored.forEach { modules.storage.removeShortcut(it.entity.rowId) }
                    val current = provider.shortcutItems.filter { it.packageName == key.packageName && it.userId == key.userId }
                    repository.saveAll(current.mapIndexed { i, s -> ShortcutEntity.of(s, i) })
                    repository.queryByPackage(key.packageName, key.userId).forEach { modules.storage.insertShortcut(Shortcut(modules, it.entity)) }
                }
                modules.storage.invalidateSortedCache()
            }
            val changed = LinkedHashSet(keys)
            for (l in ArrayList(listeners)) l.onShortcutsChanged(changed)
        }
    }

    /**
     * The stored shortcuts as launcher items, then each app's Sesame actions, which group with that
     * app's shortcuts. [iconFactory] is the factory of the screen showing them; their icons load on
     * demand.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun getItems(iconFactory: IconFactory): List<IconSelection> =
        modules.repository.shortcutRepository.getAllItems().filter { it.rowId != 0 }.map { Shortcut(modules, it) } +
            sesame.loadActionItems()

    /** A tap that reloads the shortcuts. */
    fun onOpenItem(): View.OnClickListener = View.OnClickListener { refresh() }

    /** Starts the shortcut from [activity]. */
    fun launch(activity: Activity, item: ShortcutItem) {
        val user = modules.userManager.getUserForSerialNumber(item.userId) ?: return
        launcherApps?.startShortcut(item.packageName, item.id, null, null, user)
    }

    override fun onShortcutsChanged(packageName: String, shortcuts: MutableList<ShortcutInfo>, user: UserHandle) = refresh()
    /**
     * Queues the app items of packages that went away as tasks and starts a RemoveDisabledTask,
     * which removes them from the repository.
     */
    private fun removeDisabled(packages: Array<out String?>?) {
        val names = packages?.filterNotNull()?.toSet() ?: return
        val now = System.currentTimeMillis()
        modules.launch {
            val pending = withContext(Dispatchers.IO) {
                val runner = modules.database.taskRunner
                val apps = modules.storage.getItemsCopy().filterNotNull()
                names.mapNotNull { pkg ->
                    val items = apps.filter { it.appInfo.packageName == pkg }
                    if (items.isEmpty()) return@mapNotNull null
                    val group = pkg.hashCode()
                    items.forEach { runner.addTask(it.itemKey.id, group, now) }
                    PendingRemoval(group, now)
                }
            }
            if (pending.isNotEmpty()) RemoveDisabledTask(modules, pending)
        }
    }

    override fun onPackageRemoved(packageName: String?, user: UserHandle?) {
        removeDisabled(arrayOf(packageName))
        refresh()
    }

    override fun onPackageAdded(packageName: String?, user: UserHandle?) = refresh()
    override fun onPackageChanged(packageName: String?, user: UserHandle?) = refresh()
    override fun onPackagesAvailable(packageNames: Array<out String>?, user: UserHandle?, replacing: Boolean) = refresh()
    override fun onPackagesUnavailable(packageNames: Array<out String>?, user: UserHandle?, replacing: Boolean) {
        if (!replacing) removeDisabled(packageNames)
        refresh()
    }
}

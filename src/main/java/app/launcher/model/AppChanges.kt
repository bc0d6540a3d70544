/*
 * Keeps the launcher's app items in step with package installs, updates and removals. A broadcast
 * receiver is registered when the first listener arrives and unregistered when the last one
 * leaves. Each package broadcast goes to packageAdded, packageRemoved or packageChanged. Each of
 * these updates the item repository and the item records in the database, invalidates the sorted
 * cache, then makes one onAppsChanged call to every listener. packageChanged falls back to
 * packageAdded when the repository holds no app of that package.
 */
package app.launcher.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import dralalio.launcher.core.AppContainer
import model.AppsManager

/**
 * Installs, updates and removals of apps, from the package broadcasts: the item repository and the
 * stored apps are updated, then the listeners are told. Broadcasts are received while anyone
 * listens; changes made meanwhile are caught up when the repository next loads.
 */
class AppChanges(private val app: AppContainer) {

    interface Listener {
        fun onAppsChanged(added: List<ItemInfo>, modified: List<ItemInfo>, removed: List<ItemInfo>)
    }

    private val listeners = ArrayList<Listener>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Package broadcasts carry the package name as the scheme-specific part of a
            // "package:" URI; a broadcast without data is ignored.
            val pkg = intent.data?.schemeSpecificPart ?: return
            val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
            when (intent.action) {
                // An add with EXTRA_REPLACING set is the install half of an update, so it
                // refreshes the existing items instead of creating new ones.
                Intent.ACTION_PACKAGE_ADDED -> if (replacing) packageChanged(pkg) else packageAdded(pkg)
                // The removal half of an update is skipped, so the package's items and their ids
                // survive the update.
                Intent.ACTION_PACKAGE_REMOVED -> if (!replacing) packageRemoved(pkg)
                Intent.ACTION_PACKAGE_CHANGED, Intent.ACTION_PACKAGE_REPLACED -> packageChanged(pkg)
            }
        }
    }

    fun register(listener: Listener) {
        // A duplicate registration is ignored, which keeps the size check below from registering
        // the receiver twice.
        if (listeners.contains(listener)) return
        listeners.add(listener)
        // The receiver is registered only when the list goes from zero to one listener.
        if (listeners.size == 1) {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
            filter.addDataScheme("package")
            // From Android 13 a receiver needs an explicit export flag; it is exported because
            // package broadcasts come from the system.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                app.context.registerReceiver(receiver, filter)
            }
        }
    }

    fun unregister(listener: Listener) {
        // The receiver is unregistered only when a listener was actually removed and none remain,
        // so an unknown listener never triggers a second unregister.
        if (listeners.remove(listener) && listeners.isEmpty()) app.context.unregisterReceiver(receiver)
    }

    /** The package's apps, hidden and disabled ones included. */
    private fun appsOf(pkg: String): List<ItemInfo> =
        app.itemRepository().getAllApps().getItems().filter { it.itemDescriptor.packageName == pkg }

    /** Adds and stores an item for each launchable activity of the package. */
    fun packageAdded(pkg: String) {
        val repository = app.itemRepository()
        val adapter = app.database.getItemAdapter()
        // Components already in the repository are skipped below, so a repeated add broadcast
        // creates no duplicates. The cast assumes every app item is an Item.
        val known = appsOf(pkg).mapTo(HashSet()) { (it as Item).appInfo.componentName }
        // New ids continue past the largest stored one; with maxId 41 and two new activities, the
        // items get 42 and 43.
        var nextId = adapter.maxId() + 1
        val added = ArrayList<ItemInfo>()
        for (record in AppsManager.launcherActivities(app.context, pkg)) {
            if (record.componentName in known) continue
            val item = Item(app, record.copy(id = nextId++))
            repository.insertItem(item)
            adapter.save(item.appInfo)
            added.add(item)
        }
        repository.invalidateSortedCache()
        if (added.isNotEmpty()) dispatch(added, emptyList(), emptyList())
    }

    fun packageRemoved(pkg: String) {
        val repository = app.itemRepository()
        val removed = appsOf(pkg)
        for (item in removed) {
            repository.removeItem(item.itemKey.id)
            // Each item is dropped from the repository and from the database under the same id.
            app.database.getItemAdapter().delete(item.itemKey.id)
        }
        repository.invalidateSortedCache()
        if (removed.isNotEmpty()) dispatch(emptyList(), emptyList(), removed)
    }

    fun packageChanged(pkg: String) {
        val modified = appsOf(pkg)
        app.itemRepository().invalidateSortedCache()
        // With no known app of the package, the change is treated as an install, so any launchable
        // activities it now has get added.
        if (modified.isNotEmpty()) dispatch(emptyList(), modified, emptyList()) else packageAdded(pkg)
    }

    private fun dispatch(added: List<ItemInfo>, modified: List<ItemInfo>, removed: List<ItemInfo>) {
        // The loop runs over a copy, so a listener may unregister itself during its callback
        // without breaking the iteration.
        for (listener in ArrayList(listeners)) listener.onAppsChanged(added, modified, removed)
    }
}

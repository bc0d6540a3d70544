/*
 * Detects shortcuts that changed between the stored repository and the current provider list, and
 * reports their package/user pairs to a listener. Construction alone starts the work: a coroutine
 * in the ItemModel's scope runs computeChangedShortcuts on the IO dispatcher, then hands any
 * non-empty result to the listener.
 */
package dralalio.launcher.shortcut

import model.ShortcutKey
import model.ShortcutProvider
import dralalio.launcher.core.ItemModel
import dralalio.launcher.util.ShortcutList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckShortcutsChangedTask(
    private val shortcutCore: ItemModel,
    val listener: ShortcutListener,
    private val shortcutProvider: ShortcutProvider
) {

    /**
     * No start call is needed, and each new instance triggers another check.
     */
    init {
        shortcutCore.launch {
            // The list comparison runs on the IO dispatcher, and the listener call runs back in
            // the scope's own context.
            val changedShortcuts = withContext(Dispatchers.IO) {
                computeChangedShortcuts()
            }

            // When nothing changed, the listener is not called at all.
            if (changedShortcuts.isNotEmpty()) {
                listener.insert(changedShortcuts)
            }
        }
    }

    // Collects the package/user keys of shortcuts that exist in only one of the two
    // lists or whose change timestamp differs between them.
    fun computeChangedShortcuts(): ShortcutList<ShortcutKey> {
        val shortcutRepository = shortcutCore.repository.shortcutRepository
        val packages = ShortcutList<ShortcutKey>()

        val changedShortcuts = mutableListOf<ShortcutItem>()
        val storedShortcuts = ArrayList(shortcutRepository.getAllShortcuts())
        val providerShortcuts = ArrayList(shortcutProvider.shortcutItems)

        for (stored in storedShortcuts) {
            // A match needs id, package and user all equal, and each stored entry scans the
            // remaining provider list linearly.
            val index = providerShortcuts.indexOfFirst {
                stored.id == it.id &&
                        stored.packageName == it.packageName &&
                        stored.userId == it.userId
            }
            if (index >= 0) {
                val shortcutInfo = providerShortcuts[index]
                // For example, a stored timestamp of 100 against a provider timestamp of 120 adds
                // the provider's copy.
                if (stored.lastChangedTimestamp != shortcutInfo.lastChangedTimestamp) {
                    changedShortcuts.add(shortcutInfo)
                }
                // Dropping matched entries leaves providerShortcuts holding only shortcuts the
                // repository lacks.
                providerShortcuts.removeAt(index)
            } else {
                // A stored shortcut with no provider match also counts as changed.
                changedShortcuts.add(stored)
            }
        }

        if (providerShortcuts.isNotEmpty()) {
            changedShortcuts += providerShortcuts
        }

        // Only package and user are kept, so the listener receives pairs rather than individual
        // shortcut ids.
        for (shortcut in changedShortcuts) {
            packages.add(
                ShortcutKey(
                    packageName = shortcut.packageName,
                    userId = shortcut.userId
                )
            )
        }
        return packages
    }
}

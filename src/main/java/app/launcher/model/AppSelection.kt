package app.launcher.model

import android.os.Bundle
import dralalio.launcher.core.AppContainer
import java.util.UUID

/** Kinds of launcher actions. */
enum class ActionType { CONTEXTUAL_APP_SELECTION }

/**
 * An action the launcher offers (e.g. in a menu) under [label]; [enabled] actions can run.
 * Actions that let the user pick apps get the picked ones through onAppsSelected.
 */
abstract class LauncherAction(
    private val container: AppContainer,
    val type: ActionType,
    val label: CharSequence,
    val enabled: Boolean
) {
    fun container(): AppContainer = container

    /** Runs the action; true when it was handled. */
    abstract fun onAction(): Boolean

    protected open fun onAppsSelected(icons: List<IconSelection>) {}
}

/** Who asks for an app selection; its uuid ties requests to it. */
class SelectionProvider(private val id: String = UUID.randomUUID().toString()) {
    fun uuid(): String = id
}

/** Holds the apps picked for one purpose, under [label]. */
class AppSelector(private val label: CharSequence) {
    private var selection: List<IconSelection> = emptyList()

    fun label(): CharSequence = label

    fun setSelection(icons: List<IconSelection>) {
        selection = ArrayList(icons)
    }

    fun getSelection(): List<IconSelection> = selection
}

/** Names a selection by the keys of its apps, in order. */
data class SelectionKey(val keys: List<ItemKey>) {
    companion object {
        fun fromIcons(icons: List<IconSelection>) = SelectionKey(icons.map { it.itemKey })
    }
}

/** A request to (re)open app selection; a bare one carries no key and no arguments. */
class AppSelectionRequest(val key: SelectionKey? = null, val args: Bundle? = null)

/**
 * Queues dispatched selection requests; commit() hands them, in order, to the listeners.
 */
class AppSelectionDispatcher {
    fun interface Listener {
        fun onSelectionRequest(request: AppSelectionRequest)
    }

    private val pending = ArrayList<AppSelectionRequest>()
    private val listeners = ArrayList<Listener>()

    fun addListener(l: Listener) { listeners.add(l) }

    fun removeListener(l: Listener) { listeners.remove(l) }

    fun dispatch(request: AppSelectionRequest) {
        synchronized(pending) { pending.add(request) }
    }

    fun commit() {
        val requests = synchronized(pending) { ArrayList(pending).also { pending.clear() } }
        for (r in requests) for (l in ArrayList(listeners)) l.onSelectionRequest(r)
    }
}

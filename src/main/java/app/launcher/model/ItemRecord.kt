package app.launcher.model

import android.content.ComponentName

/**
 * A stored app: id, flattened component name, label, flags, origin (see ExcludedOrigin), usage
 * weight and whether it waits to be confirmed (pending).
 */
data class ItemRecord(
    val id: Int,
    val name: String,
    val label: String,
    val flags: Int = 0,
    val origin: Int = 0,
    val weight: Int = 0,
    val pending: Boolean = false
) {
    val componentName: ComponentName
        get() = ComponentName.unflattenFromString(name) ?: ComponentName(name, name)

    val packageName: String get() = componentName.packageName

    companion object {
        /** The app is disabled and not shown. */
        const val FLAG_DISABLED = 0x1
        /** The app takes part in the dump channel registrations. */
        const val FLAG_DUMP_CHANNEL = 0x10
    }
}

/** A stored placement: item [item] at cell ([x], [y]), [orderInScreen]th on its screen. */
data class ItemEntry(
    val x: Int,
    val y: Int,
    val item: ItemKey,
    val orderInScreen: Int
)

/** Where an app's entry comes from; apps of the excluded origin are hidden. */
data class ItemOrigin(val originId: Int)

enum class ExcludedOrigin(private val id: Int) {
    /** Apps the user hid. */
    DEFAULT(1);

    fun resolveId(): Int = id
}

/** An item that starts an app's activity. */
interface AppShortcut {
    val appInfo: ItemRecord
}

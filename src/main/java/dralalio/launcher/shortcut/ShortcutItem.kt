package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/** An app shortcut as the launcher knows it, live (ShortcutInfoItem) or stored (ShortcutEntry). */
interface ShortcutItem {
    val id: String
    val activity: ComponentName
    val longLabel: CharSequence
    val shortLabel: CharSequence
    val rank: Int
    val categories: Set<String>
    val isEnabled: Boolean
    val isVisible: Boolean
    val isPinned: Boolean
    val isDynamic: Boolean
    val disabledMessage: CharSequence
    val packageName: String
    val intents: Array<Intent>
    /** Serial number of the shortcut's user. */
    val userId: Long
    val lastChangedTimestamp: Long
    val isDeclaredInManifest: Boolean

    fun getIcon(theme: Int): Drawable?
}

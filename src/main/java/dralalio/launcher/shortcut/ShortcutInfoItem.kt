/*
 * Adapts a platform ShortcutInfo to the ShortcutItem interface, reading most properties live from
 * the wrapped object on each access. Three values come from elsewhere. The user id is resolved
 * through the ItemModel's user manager, icons are loaded by the ShortcutProvider, and visibility
 * is held in a field of this object.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import model.ShortcutProvider
import dralalio.launcher.core.ItemModel

class ShortcutInfoItem(
    private val shortcutCore: ItemModel,
    private val iconLoader: ShortcutProvider,
    private val shortcutInfo: ShortcutInfo
) : ShortcutItem {

    override val id: String
        get() = shortcutInfo.id
    override val activity: ComponentName
        get() = shortcutInfo.activity
    override val longLabel: CharSequence
        get() = shortcutInfo.longLabel
    override val shortLabel: CharSequence
        get() = shortcutInfo.shortLabel
    override val rank: Int
        get() = shortcutInfo.rank
    /**
     * The platform can return null categories, and that case becomes an empty set.
     */
    override val categories: Set<String>
        get() = shortcutInfo.categories ?: emptySet()
    override val isEnabled: Boolean
        get() = shortcutInfo.isEnabled
    /**
     * Unlike the other flags, this value is not read from the ShortcutInfo but from the private
     * field below.
     */
    override val isVisible: Boolean
        get() = visible
    override val isPinned: Boolean
        get() = shortcutInfo.isPinned
    override val isDynamic: Boolean
        get() = shortcutInfo.isDynamic
    override val disabledMessage: CharSequence
        get() = shortcutInfo.disabledMessage
    override val packageName: String
        get() = shortcutInfo.`package`
    /**
     * A fresh empty array is returned every time, and the wrapped shortcut's intents are never
     * exposed.
     */
    override val intents: Array<Intent>
        get() = arrayOf()
    /**
     * This is the user's serial number rather than the handle, and it is looked up again on every
     * read.
     */
    override val userId: Long
        get() = shortcutCore.userManager.getSerialNumberForUser(shortcutInfo.userHandle)
    override val lastChangedTimestamp: Long
        get() = shortcutInfo.lastChangedTimestamp

    private var visible = false

    override val isDeclaredInManifest: Boolean
        get() = shortcutInfo.isDeclaredInManifest

    /**
     * The raw ShortcutInfo and the theme are passed straight to the provider, which may return
     * null.
     */
    override fun getIcon(theme: Int): Drawable? {
        return iconLoader.getIcon(shortcutInfo, theme)
    }
}

/*
 * Defines the stored form of a shortcut and converts it both ways. of() turns a live ShortcutItem
 * into a row, packing its four booleans into flag bits. read() builds a row from a cursor by
 * column name. ShortcutEntry presents a row again as a ShortcutItem by unpacking those bits, and
 * returns empty values for what a row doesn't hold.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.Drawable

/**
 * A stored shortcut row. [rowId] keys it in the table, [shortcutId] is the app's own id, [userId]
 * the user serial (the "group" of queries), [position] its place in the launcher's order.
 */
data class ShortcutEntity(
    val rowId: Int = 0,
    val shortcutId: String,
    val packageName: String,
    val userId: Long,
    val label: String,
    val position: Int = 0,
    val lastChangedTimestamp: Long = 0,
    val activity: String? = null,
    val rank: Int = 0,
    val flags: Int = 0
) {
    /**
     * Each flag is its own power of two so they can be ORed into one int; an enabled, pinned
     * shortcut stores 1 or 2 = 3.
     */
    companion object {
        const val FLAG_ENABLED = 1
        const val FLAG_PINNED = 2
        const val FLAG_DYNAMIC = 4
        const val FLAG_MANIFEST = 8

        /**
         * rowId is left at 0, so the table assigns one on insert; the short label becomes the
         * stored label.
         */
        fun of(item: ShortcutItem, position: Int = 0): ShortcutEntity = ShortcutEntity(
            shortcutId = item.id,
            packageName = item.packageName,
            userId = item.userId,
            label = item.shortLabel.toString(),
            position = position,
            lastChangedTimestamp = item.lastChangedTimestamp,
            activity = item.activity.flattenToString(),
            rank = item.rank,
            flags = (if (item.isEnabled) FLAG_ENABLED else 0) or (if (item.isPinned) FLAG_PINNED else 0) or
                (if (item.isDynamic) FLAG_DYNAMIC else 0) or (if (item.isDeclaredInManifest) FLAG_MANIFEST else 0)
        )

        /**
         * Columns are found by name, so their order in the query doesn't matter;
         * getColumnIndexOrThrow throws IllegalArgumentException if one is absent.
         */
        internal fun read(c: Cursor) = ShortcutEntity(
            rowId = c.getInt(c.getColumnIndexOrThrow("row_id")),
            shortcutId = c.getString(c.getColumnIndexOrThrow("shortcut_id")),
            packageName = c.getString(c.getColumnIndexOrThrow("package_name")),
            userId = c.getLong(c.getColumnIndexOrThrow("user_id")),
            label = c.getString(c.getColumnIndexOrThrow("label")),
            position = c.getInt(c.getColumnIndexOrThrow("position")),
            lastChangedTimestamp = c.getLong(c.getColumnIndexOrThrow("last_changed")),
            activity = c.getString(c.getColumnIndexOrThrow("activity")),
            rank = c.getInt(c.getColumnIndexOrThrow("rank")),
            flags = c.getInt(c.getColumnIndexOrThrow("flags"))
        )
    }
}

/** A stored shortcut read back as a ShortcutItem. Stored rows keep no icon or intents. */
class ShortcutEntry(val entity: ShortcutEntity) : ShortcutItem {
    override val id: String get() = entity.shortcutId
    override val activity: ComponentName
        get() = entity.activity?.let { ComponentName.unflattenFromString(it) } ?: ComponentName(entity.packageName, "")
    override val longLabel: CharSequence get() = entity.label
    override val shortLabel: CharSequence get() = entity.label
    override val rank: Int get() = entity.rank
    override val categories: Set<String> get() = emptySet()
    /**
     * Each flag property tests one bit; with flags 3, isEnabled and isPinned are true and
     * isDynamic is false.
     */
    override val isEnabled: Boolean get() = entity.flags and ShortcutEntity.FLAG_ENABLED != 0
    /**
     * No separate visibility bit is stored, so visibility follows the enabled bit.
     */
    override val isVisible: Boolean get() = isEnabled
    override val isPinned: Boolean get() = entity.flags and ShortcutEntity.FLAG_PINNED != 0
    override val isDynamic: Boolean get() = entity.flags and ShortcutEntity.FLAG_DYNAMIC != 0
    override val disabledMessage: CharSequence get() = ""
    override val packageName: String get() = entity.packageName
    override val intents: Array<Intent> get() = arrayOf()
    override val userId: Long get() = entity.userId
    override val lastChangedTimestamp: Long get() = entity.lastChangedTimestamp
    override val isDeclaredInManifest: Boolean get() = entity.flags and ShortcutEntity.FLAG_MANIFEST != 0

    override fun getIcon(theme: Int): Drawable? = null

    override fun toString(): String = "ShortcutEntry($entity)"
}

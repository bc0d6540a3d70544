package app.launcher.model

/**
 * Identifies an item: its id within its kind. Types: 0 app, 1 widget, 2 shortcut (others for
 * items the launcher builds itself).
 */
data class ItemKey(val id: Int, val type: Int) {
    val kind: Int get() = type

    companion object {
        const val TYPE_APP = 0
        const val TYPE_WIDGET = 1
        const val TYPE_SHORTCUT = 2
    }
}

/** The item's key, as the repository reads it. */
val ItemInfo.key: ItemKey get() = itemKey

/** The item's key type (see ItemKey). */
val ItemInfo.type: Int get() = itemKey.type

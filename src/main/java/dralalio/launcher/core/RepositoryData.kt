package dralalio.launcher.core

import app.launcher.model.ItemRecord
import dralalio.launcher.shortcut.ShortcutEntity
import dralalio.launcher.widget.WidgetRecord

/** What the item repository is loaded from: the stored apps, shortcuts and widgets. */
class RepositoryData(
    val apps: List<ItemRecord>,
    val shortcuts: List<ShortcutEntity>,
    val widgets: List<WidgetRecord>,
    val maxItemId: Int,
)

/*
 * Builds the two kinds of labeled rows for a shortcut list grouped by app. A header row carries
 * the app's resolved label and icon and its letter section. Each shortcut gets a row showing its
 * own label and icon, falling back to the app icon it was given. Both bind only into a
 * LabeledItemHolder.
 */
package dralalio.launcher.shortcut

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import app.launcher.model.BaseItem
import app.launcher.model.ItemAdapter
import app.launcher.model.ItemDescriptor
import app.launcher.model.LabeledItemHolder
import common.IconSelection
import common.ShortcutResolver
import dralalio.launcher.core.AppContainer
import dralalio.launcher.icon.IconFactory
import dralalio.launcher.scrollbar.Container
import dralalio.launcher.scrollbar.LetterItem

/** Header of one app's shortcuts: the app's label and icon. */
class ShortcutSectionHeader(
    app: AppContainer,
    packageManager: PackageManager,
    applicationInfo: ApplicationInfo,
    val packageKey: ItemDescriptor,
    resolver: ShortcutResolver,
    iconFactory: IconFactory
) : BaseItem(app, ItemAdapter.TYPE_LABELED, packageKey.hashCode().toLong()) {

    /**
     * Label and icon are resolved once when the header is built, not on every bind.
     */
    val label: String = resolver.label(packageManager, applicationInfo)
    val appIcon: Drawable? = resolver.icon(packageManager, applicationInfo, iconFactory)
    /**
     * The header's letter section comes from its resolved label.
     */
    private val section = LetterItem.forLabel(label)

    override val scrollbar: Container get() = section

    override fun bind(holder: ItemAdapter.ItemHolder) {
        super.bind(holder)
        // Any other holder type throws IllegalArgumentException.
        require(holder is LabeledItemHolder)
        holder.labelView().text = label
        holder.showIcon(appIcon)
    }
}

/** One shortcut under its app's header (in the header's section), shown with its icon or the app's. */
class ShortcutItemView(
    app: AppContainer,
    val selection: IconSelection,
    private val appIcon: Drawable?
) : BaseItem(app, ItemAdapter.TYPE_LABELED, (selection.itemKey.type.toLong() shl 32) or selection.itemKey.id.toLong()) {

    /**
     * Shortcut rows use the default container, not a letter of their own. Their stable id puts the
     * key type in the high 32 bits and the key id in the low ones, e.g. type 2, id 5 gives
     * 0x200000005.
     */
    override val scrollbar: Container get() = Container.defaultContainer()

    override fun bind(holder: ItemAdapter.ItemHolder) {
        super.bind(holder)
        require(holder is LabeledItemHolder)
        // Hidden labels are set as empty text.
        holder.labelView().text = if (isLabelHidden()) "" else selection.label
        // The app icon shows only when the selection has no icon.
        holder.showIcon(selection.getIcon() ?: appIcon)
    }

    override fun onBindView(holder: ItemAdapter.ItemHolder, view: android.view.View) {
        super.onBindView(holder, view)
        // After the base binding, the selection attaches itself to the view, given this row and
        // its owner.
        selection.bindView(owner(), view, this)
    }
}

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

    val label: String = resolver.label(packageManager, applicationInfo)
    val appIcon: Drawable? = resolver.icon(packageManager, applicationInfo, iconFactory)
    private val section = LetterItem.forLabel(label)

    override val scrollbar: Container get() = section

    override fun bind(holder: ItemAdapter.ItemHolder) {
        super.bind(holder)
        require(holder is LabeledItemHolder)
        holder.labelView().text = label
        holder.message(appIcon)
    }
}

/** One shortcut under its app's header, shown with the app's icon. */
class ShortcutItemView(
    app: AppContainer,
    val item: IconSelection,
    private val appIcon: Drawable?
) : BaseItem(app, ItemAdapter.TYPE_LABELED, (item.itemKey.type.toLong() shl 32) or item.itemKey.id.toLong()) {

    override val scrollbar: Container get() = item.getDependencies()

    override fun bind(holder: ItemAdapter.ItemHolder) {
        super.bind(holder)
        require(holder is LabeledItemHolder)
        holder.labelView().text = if (isLabelHidden()) "" else item.label
        holder.message(item.getIcon() ?: appIcon)
    }

    override fun onBindView(holder: ItemAdapter.ItemHolder, view: android.view.View) {
        super.onBindView(holder, view)
        item.bindView(owner(), view, this)
    }
}

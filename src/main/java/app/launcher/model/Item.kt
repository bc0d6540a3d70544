package app.launcher.model

import android.content.pm.LauncherApps
import common.getBounds
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.ItemModel
import dralalio.launcher.scrollbar.LetterItem

/** An installed app's launcher entry, built from its stored record. */
class Item(model: ItemModel, record: ItemRecord) :
    IconSelection(model, ItemDescriptor(record.packageName, model.context), ItemKey(record.id, ItemKey.TYPE_APP)),
    AppShortcut {

    override val appInfo: ItemRecord = record

    val origin = ItemOrigin(record.origin)

    /** Usage weight; higher is used more. */
    var weight: Int = record.weight

    val isVisible: Boolean get() = (appInfo.flags and ItemRecord.FLAG_DISABLED) == 0

    init {
        bind(record.id, record.label, record.name, null, 0, LetterItem.forLabel(record.label), 0, 0)
    }

    /** The chosen pack's icon, else the app's own cut to the current shape. */
    override fun loadIcon(): Drawable? =
        launcher.getIconManager().iconFactory.loadIcon(appInfo.componentName, launcher.theme.selectedColor)

    override fun isPersistable(): Boolean = true

    override fun open(launcher: AppContainer, view: View?, source: LaunchSource?, options: Bundle?) {
        val bounds = view?.getBounds()
        val apps = context.getSystemService(LauncherApps::class.java)
        apps.startMainActivity(appInfo.componentName, Process.myUserHandle(), bounds, options)
        onOpenItem(launcher, source)
    }
}

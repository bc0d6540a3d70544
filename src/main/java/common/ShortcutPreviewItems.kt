package common

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import app.launcher.model.BaseItem
import app.launcher.model.ItemAdapter
import app.launcher.model.LauncherAdapter
import dralalio.launcher.core.AppContainer
import dralalio.launcher.icon.IconFactory

/** The "add shortcut" entry a screen offers, with its text. */
class ShortcutAddItem(val text: CharSequence)

/** First row of the shortcut preview: a title row that runs [onOpen] when tapped. */
class ShortcutHeaderItem(app: AppContainer, private val onOpen: View.OnClickListener?) :
    BaseItem(app, ItemAdapter.TYPE_TEXT_CARD, HEADER_ID) {

    override fun bindViewHolder(holder: LauncherAdapter.ViewHolder) {
        super.bindViewHolder(holder)
        require(holder is LauncherAdapter.TextViewHolder)
        holder.textView().text = owner().context.getText(dralalio.launcher.R.string.pref_add_shortcut)
        holder.itemView.setOnClickListener(onOpen)
    }

    companion object {
        const val HEADER_ID = -2L
    }
}

/** Resolves how an app is shown in the shortcut lists: its label and rendered icon. */
class ShortcutResolver(private val app: AppContainer) {

    fun label(pm: PackageManager, info: ApplicationInfo): String = pm.getApplicationLabel(info).toString()

    fun icon(pm: PackageManager, info: ApplicationInfo, factory: IconFactory): Drawable? =
        factory.render(pm.getApplicationIcon(info), Color.TRANSPARENT)

    override fun toString(): String = "ShortcutResolver(${app.context.packageName})"
}

/*
 * List item that shows an optional title and an optional icon in an IconTitleHolder.
 * bindViewHolder checks the holder type and then fills in the title text and the icon.
 * isSameContentAs adds title and icon equality to the base comparison, so items differing only in
 * those still count as changed.
 */
package app.launcher.model

import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.AppContainer

abstract class TitledIconItem(
    app: AppContainer,
    viewType: Int,
    id: Long,
    title: CharSequence?,
    icon: Drawable?
) : BaseItem(app, viewType, id) {

    private val title: CharSequence? = title
    private val icon: Drawable? = icon

    private fun bindTitle(viewHolder: ItemAdapter.IconTitleHolder) {
        viewHolder.getTitleView().setText(title)
    }

    private fun bindIcon(viewHolder: ItemAdapter.IconTitleHolder) {
        viewHolder.getIconView().setImageDrawable(icon)
        // A null icon sets the container to GONE, so it takes no layout space.
        viewHolder.getIconContainer().setVisibility(if (icon != null) View.VISIBLE else View.GONE)
    }

    /**
     * Content matches only if the base content matches and both title and icon are equal per
     * ContentCompare.areEqual.
     */
    override fun isSameContentAs(other: BaseItem): Boolean {
        if (!super.isSameContentAs(other)) {
            return false
        }
        if (other !is TitledIconItem) {
            return false
        }
        return ContentCompare.areEqual(title, other.title) &&
            ContentCompare.areEqual(icon, other.icon)
    }

    public override fun bindViewHolder(viewHolder: ItemAdapter.ViewHolder) {
        // Any other holder type throws IllegalArgumentException, with the holder named in the
        // message.
        require (viewHolder is ItemAdapter.IconTitleHolder) { "Failed requirement for $viewHolder" }
        bindTitle(viewHolder)
        bindIcon(viewHolder)
    }
}

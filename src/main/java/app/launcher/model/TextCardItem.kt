/*
 * List item that shows a Container's title in a text view holder and makes that view visible on
 * bind. Binding to any other holder type throws. Equality needs the same class, a true
 * super.equals and equal containers. The hash uses only the container, so equal items hash alike,
 * and isSameAs defers to equals.
 */
package app.launcher.model

import android.view.View
import dralalio.launcher.core.AppContainer
import dralalio.launcher.scrollbar.Container

class TextCardItem(
    container: AppContainer,
    item: Container
) : BaseItem(container, ItemAdapter.TYPE_TEXT_CARD, item.id()) {

    private val item = item

    override fun isSameAs(other: BaseItem): Boolean {
        return this == other
    }

    override fun bindViewHolder(holder: LauncherAdapter.ViewHolder) {
        require(holder is LauncherAdapter.TextViewHolder)
        holder.textView().text = getItem().title()
        holder.textView().visibility = View.VISIBLE
    }

    override fun getItem(): Container {
        return item
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextCardItem) return false
        if (!super.equals(other)) return false
        return getItem() == other.getItem()
    }

    override fun hashCode(): Int {
        return getItem().hashCode()
    }
}

package app.launcher.model

import android.view.View
import dralalio.launcher.core.AppContainer
import dralalio.launcher.scrollbar.Container

/**
 * One row of a launcher list. viewType picks the holder the adapter creates, id identifies the row
 * among rows of that type.
 */
open class BaseItem(private val appContainer: AppContainer, val viewType: Int, val id: Long) {

    private var flags = 0

    /** The container's notification center, for items that show notification state. */
    protected val notifications get() = appContainer.notifications

    fun owner(): AppContainer = appContainer

    /** Grid columns the row spans. */
    open val spanCount: Int get() = 1

    /** Section the row belongs to in the scrollbar. */
    open val scrollbar: Container get() = Container.defaultContainer()

    open fun getItem(): Container = scrollbar

    fun getSection(): Container = getItem()

    fun flags(): Int = flags

    fun setFlag(mask: Int, on: Boolean) {
        flags = if (on) flags or mask else flags and mask.inv()
    }

    open fun setLabelHidden(hidden: Boolean) = setFlag(FLAG_LABEL_HIDDEN, hidden)

    fun isLabelHidden(): Boolean = (flags and FLAG_LABEL_HIDDEN) != 0

    /** Same row: same type and id. */
    open fun isSameAs(other: BaseItem): Boolean = viewType == other.viewType && id == other.id

    /** Same row showing the same content. */
    open fun isSameContentAs(other: BaseItem): Boolean =
        isSameAs(other) && javaClass == other.javaClass && flags == other.flags

    /** Binds the row to a holder of the launcher adapter, by the holder's kind. */
    open fun bindViewHolder(viewHolder: ItemAdapter.ViewHolder) {
        viewHolder.boundItem = this
        when (viewHolder) {
            is LauncherAdapter.ViewHolder -> bindViewHolder(viewHolder)
            is ItemAdapter.ItemHolder -> {
                bind(viewHolder)
                onBindView(viewHolder, viewHolder.itemView)
            }
            is CardHolders.Holder -> onBind(viewHolder, viewHolder.itemView)
        }
    }

    open fun bindViewHolder(holder: LauncherAdapter.ViewHolder) {
        holder.boundItem = this
    }

    open fun bind(holder: ItemAdapter.ItemHolder) {
        holder.boundItem = this
    }

    open fun onBindView(holder: ItemAdapter.ItemHolder, view: View) {
        view.alpha = if ((flags and FLAG_DIMMED) != 0) 0.5f else 1f
    }

    /** Binds a card; cards that are BindableItems fill their own content. */
    open fun onBind(holder: CardHolders.Holder, view: View) {
        holder.boundItem = this
        if (this is BindableItem) bindEmptyState(holder)
    }

    /** Rows are equal when they are of one class, type and id. */
    override fun equals(other: Any?): Boolean =
        other is BaseItem && other.javaClass == javaClass && other.viewType == viewType && other.id == id

    override fun hashCode(): Int = (viewType * 31) + id.hashCode()

    override fun toString(): String = "${javaClass.simpleName}($viewType, $id)"

    companion object {
        const val FLAG_LABEL_HIDDEN = 2
        const val FLAG_DIMMED = 4
    }
}

/** A card row that fills its own holder. */
interface BindableItem {
    fun bindEmptyState(holder: CardHolders.Holder)
    val cardType: CardType
    val displayOrder: Int
}

enum class CardType { EMPTY_STATE, TEXT, TITLED_ICON }

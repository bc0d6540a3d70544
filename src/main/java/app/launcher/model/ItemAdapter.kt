package app.launcher.model

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job

/**
 * RecyclerView adapter over BaseItems. Each item's viewType picks a holder factory, and the item
 * binds itself to the holder.
 */
open class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {

    private var items: List<BaseItem> = emptyList()
    private val factories = HashMap<Int, (ViewGroup) -> ViewHolder>()

    init {
        register(TYPE_LABELED) { LabeledItemHolder(it.context) }
        register(TYPE_TEXT_CARD) { LauncherAdapter.TextViewHolder(it.context) }
        register(TYPE_EMPTY_STATE) { CardHolders.EmptyStateHolder(it.context) }
    }

    fun register(viewType: Int, factory: (ViewGroup) -> ViewHolder) {
        factories[viewType] = factory
    }

    fun getItems(): List<BaseItem> = items

    /** Replaces the rows, telling the view only what changed. */
    fun setItems(newItems: List<BaseItem>) {
        val old = items
        items = ArrayList(newItems)
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(o: Int, n: Int) = old[o].isSameAs(items[n])
            override fun areContentsTheSame(o: Int, n: Int) = old[o].isSameContentAs(items[n])
        }).dispatchUpdatesTo(this)
    }

    fun indexOf(item: Any): Int = items.indexOfFirst { it == item || (it is SelectionItem && it.items == item) }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun getItemId(position: Int): Long = items[position].id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        factories[viewType]?.invoke(parent) ?: IconTitleHolder(parent.context)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items[position].bindViewHolder(holder)
    }

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /** The item last bound to this holder. */
        var boundItem: BaseItem? = null
    }

    /** Holder of an item row that shows an app, shortcut or similar entry. */
    open class ItemHolder(view: View) : ViewHolder(view)

    /** Title with an optional icon beside it. */
    class IconTitleHolder(context: Context) : ViewHolder(LinearLayout(context)) {
        private val iconContainer = FrameLayout(context)
        private val iconView = ImageView(context)
        private val titleView = TextView(context)

        init {
            val row = itemView as LinearLayout
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            iconContainer.addView(iconView)
            row.addView(iconContainer)
            row.addView(titleView)
        }

        fun getTitleView(): TextView = titleView
        fun getIconView(): ImageView = iconView
        fun getIconContainer(): View = iconContainer
    }

    companion object {
        const val TYPE_LABELED = 0
        const val TYPE_TEXT_CARD = 8
        const val TYPE_EMPTY_STATE = 13
    }
}

/** Where an item's icon goes once loaded. */
interface IconTarget {
    /** The icon was already at hand. */
    fun showIcon(icon: android.graphics.drawable.Drawable?)
    /** The icon finished loading. */
    fun showLoadedIcon(icon: android.graphics.drawable.Drawable?)
    /** The load under way; a newer one replaces (and cancels) it. */
    fun setLoadJob(job: Job)
}

/** Icon above a label; loads the icon of the bound item. */
open class LabeledItemHolder(context: Context) : ItemAdapter.ItemHolder(LinearLayout(context)), IconTarget {
    private val iconView = ImageView(context)
    private val labelView = TextView(context)
    private var loadJob: Job? = null

    init {
        val column = itemView as LinearLayout
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        column.addView(iconView)
        column.addView(labelView)
        labelView.gravity = Gravity.CENTER
        labelView.maxLines = 1
    }

    fun labelView(): TextView = labelView
    fun iconView(): ImageView = iconView

    override fun showIcon(icon: android.graphics.drawable.Drawable?) {
        loadJob?.cancel()
        loadJob = null
        iconView.setImageDrawable(icon)
    }

    override fun showLoadedIcon(icon: android.graphics.drawable.Drawable?) {
        iconView.setImageDrawable(icon)
    }

    override fun setLoadJob(job: Job) {
        loadJob?.cancel()
        loadJob = job
        iconView.setImageDrawable(null)
    }
}

/** Holders of the launcher list's text rows. */
object LauncherAdapter {
    open class ViewHolder(view: View) : ItemAdapter.ViewHolder(view)

    class TextViewHolder(context: Context) : ViewHolder(TextView(context)) {
        fun textView(): TextView = itemView as TextView
    }
}

/** Holders of card rows. */
object CardHolders {
    open class Holder(view: View) : ItemAdapter.ViewHolder(view)

    class EmptyStateHolder(context: Context) : Holder(TextView(context)) {
        val textView: TextView get() = itemView as TextView
    }
}

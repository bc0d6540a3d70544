/*
 * Turns a tree of PreferenceItem into a flat RecyclerView list. flatten walks the root's visible
 * children and emits each Category followed by its own visible descendants. refresh rebuilds that
 * list whenever root is replaced or an owner asks. Categories get view type 1 and the category
 * layout; every other item gets type 0. Binding fills the title, summary, icon and switch, and
 * wires clicks only for PreferenceScreen items, which re-read a switch's state after each click.
 */
package common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R

/**
 * Shows the visible items under a root as a flat list: categories as headers followed by their
 * entries, entries clickable.
 */
class PreferenceList(root: PreferenceItem) : RecyclerView.Adapter<PreferenceList.PreferenceViewHolder>() {

    /** The view of one shown item. */
    class PreferenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.settings_item_title)
        /**
         * Nullable because a layout may lack this view, in which case findViewById returns null;
         * the same holds for icon and switch.
         */
        val summary: TextView? = itemView.findViewById(R.id.settings_item_summary)
        val icon: ImageView? = itemView.findViewById(R.id.settings_item_icon)
        val switch: CompoundButton? = itemView.findViewById(R.id.settings_item_switch)
    }

    var root: PreferenceItem = root
        set(value) { field = value; refresh() }
    private var items: List<PreferenceItem> = flatten(root)

    /** Re-reads the tree, e.g. after an item changed. */
    fun refresh() {
        items = flatten(root)
        notifyDataSetChanged()
    }

    /**
     * Only visible items count, and a hidden category drops its whole subtree; the children of
     * non-category items are never walked. Example: root children [category A with children x and
     * hidden y, z] give [A, x, z].
     */
    private fun flatten(item: PreferenceItem): List<PreferenceItem> = item.children.filter { it.isVisible }.flatMap {
        if (it is PreferenceItem.Category) listOf(it) + flatten(it) else listOf(it)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = if (items[position] is PreferenceItem.Category) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreferenceViewHolder {
        val layout = if (viewType == 1) R.layout.settings_category_item else R.layout.settings_preference_item
        return PreferenceViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        holder.title.text = item.getTitle(context)
        holder.summary?.apply {
            text = item.getSummary(context)
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        holder.icon?.apply {
            // Holders are recycled, so the icon is cleared when iconRes is 0 rather than left over
            // from an earlier item; the switch visibility and the click listener below are reset
            // for the same reason.
            if (item.iconRes != 0) setImageResource(item.iconRes) else setImageDrawable(null)
        }
        holder.switch?.apply {
            visibility = if (item is PreferenceSwitch) View.VISIBLE else View.GONE
            if (item is PreferenceSwitch) isChecked = item.state.checked
        }
        if (item is PreferenceScreen) {
            holder.itemView.setOnClickListener {
                item.performClick(holder)
                if (item is PreferenceSwitch) holder.switch?.isChecked = item.state.checked
            }
        } else {
            holder.itemView.setOnClickListener(null)
        }
    }
}

package dralalio.launcher.scrollbar

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.scrollbar.SectionedList.SectionEntry

/**
 * Shows the scrollbar's section entries, one title each; the selected entry is drawn highlighted.
 * A tap reports the entry to [onSelected].
 */
class SectionAdapter(private val onSelected: (SectionEntry) -> Unit) : RecyclerView.Adapter<SectionAdapter.Holder>() {

    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    private var entries: List<SectionEntry> = emptyList()
    private var selected: SectionEntry? = null

    fun setEntries(list: List<SectionEntry>) {
        entries = ArrayList(list)
        notifyDataSetChanged()
    }

    fun getEntries(): List<SectionEntry> = entries

    fun getSelected(): SectionEntry? = selected

    /** Rebinds every entry. */
    fun refresh() = notifyItemRangeChanged(0, entries.size)

    /** Marks [entry] selected and rebinds it and the one selected before. */
    fun notifyItemChanged(entry: SectionEntry) {
        val previous = selected
        selected = entry
        previous?.let { entries.indexOf(it) }?.takeIf { it >= 0 }?.let { notifyItemChanged(it) }
        entries.indexOf(entry).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
    }

    override fun getItemCount(): Int = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(TextView(parent.context).apply { gravity = Gravity.CENTER })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entry = entries[position]
        holder.title.text = entry.section.title()
        holder.title.alpha = if (entry == selected) 1f else 0.6f
        holder.title.setOnClickListener { onSelected(entry) }
    }
}

/*
 * Hosts a RecyclerView that fills the frame with a vertical LinearLayoutManager and one
 * ScrollAdapter, whose items show the selected SectionGroup's rows. setGroupSelected, removeRange
 * and clear each hand the adapter a whole new list rather than editing it in place. The screen is
 * only stored and returned; nothing here reads it.
 */
package model

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The scrollbar's view: a list showing the selected group's rows. */
class ScrollbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * The same instance getAdapter returns, so callers can reach the adapter this view fills.
     */
    private val scrollAdapter = ScrollAdapter()
    val list = RecyclerView(context)
    private var screen = Screen.HOME
    /**
     * Null until a group is selected, and again after that group is deselected.
     */
    private var selectedGroup: SectionGroup? = null

    init {
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = scrollAdapter
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getAdapter(): ScrollAdapter = scrollAdapter

    fun getScreen(): Screen = screen

    fun setScreen(screen: Screen) {
        this.screen = screen
    }

    fun getSelectedGroup(): SectionGroup? = selectedGroup

    /** Selecting shows the group's rows; deselecting the selected group empties the list. */
    fun setGroupSelected(group: SectionGroup, selected: Boolean) {
        if (selected) {
            selectedGroup = group
            // Only each Member's item is shown; a group whose items are null shows an empty list.
            scrollAdapter.setItems(group.getItems()?.map { it.item } ?: emptyList())
        } else if (selectedGroup == group) {
            // Deselecting a group other than the selected one changes nothing.
            selectedGroup = null
            clear()
        }
    }

    /** Drops [count] rows from [start]. */
    fun removeRange(start: Int, count: Int) {
        val rows = scrollAdapter.getItems().toMutableList()
        // Clamped to the row count: with 5 rows, start 3 and count 4 give end 5, dropping rows 3
        // and 4; a count of 0 returns early.
        val end = minOf(start + count, rows.size)
        if (start >= end) return
        // Clearing the subList removes those rows from the copy, which then replaces the adapter's
        // items.
        rows.subList(start, end).clear()
        scrollAdapter.setItems(rows)
    }

    fun clear() {
        scrollAdapter.setItems(emptyList())
    }

    fun notifyChanged() {
        // Redraws every row without changing the items.
        scrollAdapter.notifyDataSetChanged()
    }
}

package app.launcher.model

import android.view.ViewGroup

/**
 * Adapter of the home list: shows the screen's rows as [rows] returns them at each call, so the
 * row changes the home controller reports apply to the very list the screen keeps. Each row makes
 * its own view.
 */
class ItemListAdapter(private val rows: () -> List<BaseItem>) : ItemAdapter() {

    /** Holder of a home row. */
    class ItemHolder(view: android.view.View) : ItemAdapter.ItemHolder(view)

    override fun getItemCount(): Int = rows().size

    override fun getItemViewType(position: Int): Int = rows()[position].viewType

    override fun getItemId(position: Int): Long = rows()[position].id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = rows().firstOrNull { it.viewType == viewType } as? HomeHsi
            ?: return super.onCreateViewHolder(parent, viewType)
        return ItemHolder(row.createView(parent))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        rows()[position].bindViewHolder(holder)
    }

    companion object {
        private const val ROW_TYPE_BASE = 100

        /** The adapter view type of home rows of [type]. */
        fun viewTypeOf(type: RowType): Int = ROW_TYPE_BASE + type.ordinal
    }
}

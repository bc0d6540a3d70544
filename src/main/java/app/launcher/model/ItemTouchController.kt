/*
 * Contract for RecyclerView drag handling: finding a drop target for a holder, vetting drops and
 * position swaps, and receiving the completed drop.
 */
package app.launcher.model

import androidx.recyclerview.widget.RecyclerView

interface ItemTouchController {
    fun findDropTarget(view: RecyclerView.ViewHolder): BaseItem?
    fun onItemDropped(viewHolder: ItemListAdapter.ItemHolder, to: Int)
    fun canDropOn(item: BaseItem?): Boolean
    fun setHolderListener(holder: RecyclerView.ViewHolder)
    fun canSwapPositions(from: Int, to: Int): Boolean
}

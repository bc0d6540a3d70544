/*
 * List item that shows one IconSelection, taking its id and scrollbar container from that
 * selection by default; binding sets the label, unless the flags hide it, and loads the image
 * asynchronously.
 */
package app.launcher.model

import android.view.View
import dralalio.launcher.core.AppContainer
import dralalio.launcher.scrollbar.Container

open class SelectionItem(
        app: AppContainer,
        viewType: Int = 0,
        private val selection: IconSelection,
        id: Long = ItemIds.idFor(selection),
        override val scrollbar: Container = selection.getDescriptorContainer()
) : BaseItem(app, viewType, id), ItemSource {
    override val items get() = selection
    override var spanCount: Int = 4
        protected set

    override fun bind(holder: ItemAdapter.ItemHolder) {
        // Any holder that is not a LabeledItemHolder throws IllegalArgumentException.
        require(holder is LabeledItemHolder)

        // Flag bit 2 hides the label text.
        holder.labelView().text =
                if ((flags() and FLAG_LABEL_HIDDEN) == FLAG_LABEL_HIDDEN) ""
                else items.label
        items.setImageAsync(holder)
    }

    override fun onBindView(holder: ItemAdapter.ItemHolder, view: View) {
        super.onBindView(holder, view)
        // The base binding runs first, then the selection binds the view with this item's owner.
        items.bindView(owner(), view, this)
    }

    override fun toString(): String = "BBPvwTSzdfsHSH0(JBPvwTSzdfs=" + items + ")"
}

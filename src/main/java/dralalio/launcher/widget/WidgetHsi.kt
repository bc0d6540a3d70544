package dralalio.launcher.widget

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.launcher.model.HomeHsi
import app.launcher.model.ItemAdapter
import app.launcher.model.ItemListAdapter
import app.launcher.model.RowType
import dralalio.launcher.core.AppContainer

/**
 * The widget row. With a [height] (the clock swapped with the widget) it takes the clock's place
 * at the top of the at-a-glance header, at least that height and the widget's own; otherwise it is
 * the last row, at the widget's own height.
 */
class WidgetHsi(private val app: AppContainer, private val widget: WidgetItem, private val height: Int) :
    HomeHsi(app, if (height > 0) RowType.AT_A_GLANCE else RowType.WIDGET, widget.itemKey.id.toLong(),
        ItemListAdapter.viewTypeOf(RowType.WIDGET)) {

    fun item(): WidgetItem = widget

    fun isSwapped(): Boolean = height > 0

    override fun order(): Int = if (height > 0) -1 else 0

    override fun createView(parent: ViewGroup): View = FrameLayout(parent.context)

    override fun onBindView(holder: ItemAdapter.ItemHolder, view: View) {
        super.onBindView(holder, view)
        val frame = view as FrameLayout
        frame.removeAllViews()
        val rowHeight = if (height > 0) maxOf(height, widget.height()) else widget.height()
        val params = frame.layoutParams ?: ViewGroup.LayoutParams(0, 0)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = rowHeight
        frame.layoutParams = params
        val info = widget.providerInfo()
        val child = if (info != null) {
            app.itemRepository().widgetSlots().host().createView(frame.context.applicationContext, widget.appWidgetId, info)
        } else {
            TextView(frame.context).apply { text = widget.getLabel() }
        }
        (child.parent as? ViewGroup)?.removeView(child)
        frame.addView(child, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun equals(other: Any?): Boolean =
        other is WidgetHsi && other.widget == widget && other.height == height

    override fun hashCode(): Int = widget.hashCode() * 31 + height
}

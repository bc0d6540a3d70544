package dralalio.launcher.icon

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.launcher.model.ItemList
import app.launcher.model.SelectionBinder
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import kotlinx.coroutines.Job

/**
 * A list row with an icon and a title whose icon may load in the background: a new load cancels
 * the previous one. [sizeIcon] gives the icon the launcher's icon size.
 */
open class IconTileHolder(appContainer: AppContainer, binder: SelectionBinder, val view: View, sizeIcon: Boolean) :
    ItemList.Holder(view) {
    val textView: TextView = view.findViewById(R.id.looks_tile_title)
    val iconView: ImageView = view.findViewById(R.id.looks_tile_icon)

    var job: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }

    init {
        binder.attachClickListener(this, view)
        if (sizeIcon) appContainer.getIconManager().setViewSize(iconView)
    }

    /** Shows [drawable] when there is one; otherwise clears the icon and returns false. */
    fun trySetIcon(drawable: Drawable?): Boolean {
        job = null
        iconView.setImageDrawable(drawable)
        return drawable != null
    }

    fun setIcon(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
    }
}

package app.launcher.model

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

/** An icon the icon pack dialog may replace, named by its item's key (a flattened component). */
open class SelectedIcon(val key: String)

/** A selected icon with its stored custom choice; only a stored choice can be deleted. */
class CustomIcon(key: String, val choice: String?) : SelectedIcon(key) {
    val isDeletable: Boolean get() = choice != null
}

object DrawableLoader {
    /** Vector and bitmap drawables alike; null when the resource is missing. */
    fun getDrawable(context: Context, resId: Int): Drawable? = try {
        AppCompatResources.getDrawable(context, resId)
    } catch (e: Exception) {
        null
    }
}

/** Holders of item lists. */
object ItemList {
    open class Holder(view: View) : RecyclerView.ViewHolder(view)
}

/** Adapters hook their click handling onto each holder when it is created. */
interface SelectionBinder {
    fun attachClickListener(holder: ItemList.Holder, view: View)
}

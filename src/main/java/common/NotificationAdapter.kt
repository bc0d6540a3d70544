/*
 * Binds a list of notification items to rows inflated from one layout. The view holders look up
 * each row's views once, and binding hands the holder to the item, which fills it. The adapter
 * keeps its own copy of the list, replaced whole by submit.
 */
package common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.notification.NotificationItem

/**
 * Shows NotificationItems (layout notification_item): a tap opens the notification, a long press
 * its channel settings.
 */
class NotificationAdapter(private val container: AppContainer) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    /** The text part of a notification row. */
    open class NotificationTextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These views are assigned to non-null types, so the layout must contain every id or
         * creating the holder throws.
         */
        val subtextContainer: View = view.findViewById(R.id.notification_subtext_container)
        val subTextView: TextView = view.findViewById(R.id.notification_subtext)
        val titleView: TextView = view.findViewById(R.id.notification_title)
        val secondaryTextView: TextView = view.findViewById(R.id.notification_secondary_text)
        val textView: AppCompatTextView = view.findViewById(R.id.notification_text)
    }

    /** A whole notification row: texts, icons and the chip group of actions and replies. */
    class NotificationViewHolder(view: View) : NotificationTextViewHolder(view) {
        val root: View = view
        val iconView: ImageView = view.findViewById(R.id.notification_icon)
        val avatarView: ImageView = view.findViewById(R.id.notification_avatar)
        val endIconView: ImageView = view.findViewById(R.id.notification_end_icon)
        val spacer: View = view.findViewById(R.id.notification_spacer)
        val chipGroup: ChipGroup = view.findViewById(R.id.notification_chip_group)
    }

    private val items = ArrayList<NotificationItem>()

    /**
     * Copies the caller's list. notifyDataSetChanged then rebinds every row, because no per-item
     * difference is worked out.
     */
    fun submit(list: List<NotificationItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
        NotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false))

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val item = items[position]
        // bindAll is given isRendered before markRendered runs, so an item's first bind passes
        // false and every later bind passes true.
        item.getOrCreateState()
        item.bindAll(container, holder, item.isRendered)
        item.markRendered()
        // The listeners are set again on each bind because holders are recycled across positions,
        // and each one captures the item, not the position.
        holder.root.setOnClickListener { v -> item.onContentClick(container, v) }
        holder.root.setOnLongClickListener { v ->
            item.openSettings(v)
            // Returning true consumes the long press.
            true
        }
    }
}

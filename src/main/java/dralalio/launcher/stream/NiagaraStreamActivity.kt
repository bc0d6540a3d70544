/*
 * Shows up to 50 of the latest stream entries as plain text rows in a RecyclerView. Entries are
 * read again in onStart each time the screen becomes visible, and a new adapter replaces the old
 * one. An empty result shows one row with the empty message, and finishing plays a slide
 * animation.
 */
package dralalio.launcher.stream

import android.os.Bundle
import android.text.format.DateUtils
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.ui.ThemeHelper

/**
 * The stream: the latest stored stream entries, newest first. Opened from home sliding in from the
 * bottom, and closed the opposite way.
 */
class NiagaraStreamActivity : BaseActivity() {

    lateinit var list: RecyclerView
        private set
    var entries: List<StreamProvider.Entry> = emptyList()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to every view created after it.
        ThemeHelper.apply(this)
        super.onCreate(savedInstanceState)
        list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        setContentView(list)
    }

    override fun onStart() {
        super.onStart()
        // Re-read on each start, so entries added while the screen was hidden show up.
        entries = appContainer.database.getStreamSource().recent(LIMIT)
        list.adapter = EntryAdapter(entries)
    }

    override fun finish() {
        super.finish()
        // Called after finish so this pair of animations is used for leaving the screen.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)
    }

    private inner class EntryAdapter(private val items: List<StreamProvider.Entry>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // 16 dp in pixels: density 2.0 gives 32 px at the sides and 16 px above and below.
            val pad = (16 * parent.resources.displayMetrics.density).toInt()
            val text = TextView(parent.context).apply { setPadding(pad, pad / 2, pad, pad / 2) }
            return object : RecyclerView.ViewHolder(text) {}
        }

        /**
         * With no entries, one row is still counted for the empty message.
         */
        override fun getItemCount(): Int = if (items.isEmpty()) 1 else items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val text = holder.itemView as TextView
            if (items.isEmpty()) {
                text.setText(R.string.home_stream_empty)
                return
            }
            val entry = items[position]
            val time = DateUtils.getRelativeTimeSpanString(entry.time)
            // Source and relative time are joined by a middle dot, with the content on a second
            // line.
            text.text = "${entry.source} \u00B7 $time\n${entry.content}"
        }
    }

    companion object {
        const val LIMIT = 50
    }
}

/*
 * Pressing search or enter in the field calls startSearch. It cancels the previous lookup, clears
 * the rows and launches on the view's main scope. The blocking search runs on the IO dispatcher,
 * and showResults then draws either one row per place or a status message. The scope is cancelled
 * on detach and replaced on reattach, so a lookup that finishes while detached draws nothing.
 */
package dralalio.launcher.weather

import android.app.Activity
import android.location.Address
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import base.getLocationName
import dralalio.launcher.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A query field and the places found for it. [search] blocks (Geocoder) and runs on
 * Dispatchers.IO; it returns null when the lookup failed. A tapped place goes to [onChosen].
 */
class LocationSearchView(
    activity: Activity,
    private val search: (String) -> List<Address>?,
    private val onChosen: (Address) -> Unit
) : LinearLayout(activity) {

    /**
     * A var because a cancelled MainScope cannot launch new work and must be replaced.
     */
    private var scope: CoroutineScope = MainScope()
    private var searchJob: Job? = null
    val queryView: EditText
    val statusView: TextView
    val resultsView: LinearLayout

    init {
        View.inflate(activity, R.layout.looks_location_search, this)
        orientation = VERTICAL
        queryView = findViewById(R.id.looks_location_query)
        statusView = findViewById(R.id.looks_location_status)
        resultsView = findViewById(R.id.looks_location_results)
        queryView.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                startSearch(queryView.text.toString())
                true
            } else {
                false
            }
        }
    }

    /** Looks up [query] and lists the places found; a blank query clears the list. */
    fun startSearch(query: String) {
        // Cancelling first stops a slower earlier lookup from replacing newer results. withContext
        // throws on return when its job was cancelled, so a stale showResults never runs.
        searchJob?.cancel()
        resultsView.removeAllViews()
        if (query.isBlank()) {
            statusView.text = ""
            return
        }
        statusView.setText(R.string.looks_location_searching)
        searchJob = scope.launch {
            // Only the search gets the trimmed query; the blank check above already rejects
            // whitespace-only input.
            val results = withContext(Dispatchers.IO) { search(query.trim()) }
            showResults(results)
        }
    }

    private fun showResults(results: List<Address>?) {
        resultsView.removeAllViews()
        when {
            // Null means the lookup failed and an empty list means it found nothing, so each gets
            // its own message.
            results == null -> statusView.setText(R.string.looks_location_search_failed)
            results.isEmpty() -> statusView.setText(R.string.looks_location_none_found)
            else -> {
                statusView.text = ""
                for (address in results) {
                    val row = View.inflate(context, R.layout.looks_location_result, null) as TextView
                    row.text = address.getLocationName()
                    // Choosing a place hands it to onChosen first; the status line and the
                    // selected state only reflect that choice.
                    row.setOnClickListener {
                        onChosen(address)
                        statusView.text = context.getString(R.string.looks_location_saved, address.getLocationName())
                        row.isSelected = true
                    }
                    resultsView.addView(row)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // MainScope carries a Job, so the !! holds; a scope cancelled by an earlier detach is
        // replaced so that later searches can run.
        if (!scope.coroutineContext[Job]!!.isActive) scope = MainScope()
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops any pending lookup from touching views that are no longer attached.
        scope.cancel()
        super.onDetachedFromWindow()
    }
}

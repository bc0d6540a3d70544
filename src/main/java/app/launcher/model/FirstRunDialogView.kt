/*
 * Shows the first-run dialog body. A progress indicator and a status view show until the page's
 * completed state turns true, and then give way to a start button. The observer is attached with
 * observeForever in onStart and removed in onDestroy, because it has no lifecycle owner to detach
 * it.
 */
package app.launcher.model

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContext
import dralalio.launcher.dialog.DialogHolder

/**
 * The first-run dialog: shows progress until the page's initial setup completes, then a start
 * button that saves the boot state, finishes the page and closes the dialog.
 */
class FirstRunDialogView(context: DialogContext, private val page: FirstRunPage) :
    DialogHolder<FirstRunPage>(context, page) {

    private val body: View = LayoutInflater.from(this.context).inflate(R.layout.onboard_first_run, null, false)
    private val progress: View = body.requireViewById(R.id.onboard_first_run_progress)
    private val status: View = body.requireViewById(R.id.onboard_first_run_status)
    private val startButton: View = body.requireViewById(R.id.onboard_first_run_start)

    /**
     * A null value counts as not completed.
     */
    private val completedObserver = Observer<Boolean> { completed -> showCompleted(completed == true) }

    override fun createBodyView(): View = body

    override fun onStart() {
        startButton.setOnClickListener {
            // The boot state is saved before the page is marked finished and the dialog closes.
            page.saveBootState()
            page.markFinished()
            dismiss()
        }
        // LiveData hands an existing value to a new observer at once, so the views show the right
        // state from the start.
        page.getCompletedState().observeForever(completedObserver)
    }

    private fun showCompleted(completed: Boolean) {
        progress.visibility = if (completed) View.GONE else View.VISIBLE
        status.visibility = if (completed) View.GONE else View.VISIBLE
        startButton.visibility = if (completed) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        page.getCompletedState().removeObserver(completedObserver)
        super.onDestroy()
    }
}

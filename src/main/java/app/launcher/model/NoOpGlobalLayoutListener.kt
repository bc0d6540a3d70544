/*
 * Provides a shared global-layout listener object whose callback does nothing.
 */
package app.launcher.model

import android.view.ViewTreeObserver

internal object NoOpGlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {

    }
}

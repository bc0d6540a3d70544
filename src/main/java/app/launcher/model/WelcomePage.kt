package app.launcher.model

import dralalio.launcher.core.AppContainer

/** The page under the first-run dialog; it stays on the (locked) page stack until setup is saved. */
class WelcomePage(private val app: AppContainer) : Page {
    override fun onShown() {
        app.getEventLogger().logEvent("first_run_welcome")
    }
}

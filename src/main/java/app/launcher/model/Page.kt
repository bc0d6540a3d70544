package app.launcher.model

/** A page of the launcher's page stack; told when it comes to the top and when it leaves it. */
interface Page {
    fun onShown() {}
    fun onHidden() {}
    /** The page's view, shown over the home list while the page is on top; null shows none. */
    fun createView(context: android.content.Context): android.view.View? = null
}

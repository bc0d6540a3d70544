package app.launcher.model

/** A page of the launcher's page stack; told when it comes to the top and when it leaves it. */
interface Page {
    fun onShown() {}
    fun onHidden() {}
}

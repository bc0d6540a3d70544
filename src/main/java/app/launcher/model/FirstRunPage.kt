/*
 * Drives the first-run dialog, which cannot be cancelled or dismissed. Construction pushes a
 * WelcomePage, locks the page stack and shows itself through the dialog manager. completedState
 * starts at firstRun. It becomes true either at once, or later through applySelection, which
 * writes the chosen icons into the repository, marks the launcher initialized and reloads the home
 * grid before calling back. saveBootState unlocks and pops the stack, and markFinished records
 * boot completion and starts onboarding.
 */
package app.launcher.model

import androidx.lifecycle.MutableLiveData
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.InitialAppSetup
import dralalio.launcher.core.SetupCallback
import dralalio.launcher.dialog.DialogContext
import dralalio.launcher.dialog.DialogPage

/**
 * Handles the lifecycle of the first run / bootstrapping dialog pages.
 */
class FirstRunPage(
    private val app: AppContainer,
    private val firstRun: Boolean
) : DialogPage() {

    override fun isCancelable(): Boolean {
        return false
    }

    /**
     * This is declared above init, so it is already set when initializeState runs there; moving it
     * below init would leave it null at that point.
     */
    private val completedState = MutableLiveData(firstRun)

    private var finished = false

    init {
        app.getPageStack().push(WelcomePage(app))
        // Stays locked until saveBootState unlocks it and pops the page stack.
        app.getPageStack().setLocked(true)

        initializeState()

        app.getDialogManager().showPage(this)
    }

    private fun initializeState() {
        // InitialAppSetup runs only when firstRun is false; otherwise completedState is set
        // through setValue(true) right away.
        if (!firstRun) {
            InitialAppSetup(app, this)
        } else {
            completedState.setValue(true)
        }
    }

    fun isFinished(): Boolean {
        return finished
    }

    public override fun createItem(context: DialogContext): FirstRunDialogView {
        return FirstRunDialogView(context, this)
    }

    fun saveBootState() {
        // Preferences and the app count are written only when firstRun is false; unlocking and
        // popping happen in both cases.
        if (!firstRun) {
            app.getEventLogger().setAppCount(app.getAppRepository().getAllApps().getItems().size)
            val prefs = app.getPreferences().edit()
            prefs.putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 410)
            prefs.putInt("dralalio.launcher.key.BOOT_STATE", 1)
            prefs.apply()
        }
        val pages = app.getPageStack()
        pages.setLocked(false)
        pages.pop()
    }

    override fun isDismissible(): Boolean {
        return false
    }

    fun applySelection(selection: List<IconSelection>, callback: SetupCallback) {
        // Only the middle list carries data; the first and third arguments are passed empty.
        app.getAppRepository().updateAppLists(Lists.empty(), selection, Lists.empty())

        completedState.setValue(true)

        app.getLauncherState().setInitialized(true)
        app.getHomeGrid().reload()

        callback.onComplete()
    }

    fun getCompletedState(): MutableLiveData<Boolean> {
        return completedState
    }

    fun markFinished() {
        finished = true
        app.getEventLogger().setBootCompleted(true)
        app.getOnboarding().start()
    }
}

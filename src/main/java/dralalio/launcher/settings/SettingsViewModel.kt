package dralalio.launcher.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dralalio.launcher.core.LauncherApplication

/** Keeps the settings' root controller across configuration changes. */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val container = LauncherApplication.obtainDependencies(application)
    val controller = RootPreferences(container)

    /** The screen becomes the host of the app's dialogs. */
    fun register(screen: SettingsScreen) = container.dialogManager.show(screen)

    fun unregister(screen: SettingsScreen) = container.dialogManager.detach(screen)

    override fun onCleared() {
        controller.onDestroy()
    }
}

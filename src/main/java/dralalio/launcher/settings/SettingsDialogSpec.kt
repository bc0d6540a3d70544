/*
 * Describes the settings dialog: it holds an AppSettings built from the app container and creates
 * a SettingsDialog bound to itself.
 */
package dralalio.launcher.settings

import common.AppSettings
import dralalio.launcher.core.AppContainer
import dralalio.launcher.dialog.DialogContext
import dralalio.launcher.dialog.DialogFactory
import dralalio.launcher.dialog.DialogSpec

class SettingsDialogSpec(appContainer: AppContainer) : DialogSpec() {

    val appSettings = AppSettings(appContainer)

    override fun createDialog(dialogContext: DialogContext): DialogFactory<out DialogSpec> {
        return SettingsDialog(dialogContext, this)
    }
}

/*
 * Dialog context that also exposes the shared settings view model.
 */
package dralalio.launcher.settings

import dralalio.launcher.dialog.DialogContext

interface SettingsScreen : DialogContext {
    val viewModel: SettingsViewModel
}

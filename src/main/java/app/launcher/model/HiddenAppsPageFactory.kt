/*
 * Dialog page whose only job is to build a HiddenAppsDialogView bound to itself.
 */
package app.launcher.model

import dralalio.launcher.dialog.DialogContext
import dralalio.launcher.dialog.DialogPage

class HiddenAppsPageFactory : DialogPage() {

    override fun createItem(context: DialogContext): HiddenAppsDialogView {
        return HiddenAppsDialogView(context, this)
    }
}

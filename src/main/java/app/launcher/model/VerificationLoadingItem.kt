package app.launcher.model

import android.view.View
import dralalio.launcher.R
import model.SheetDependencies

class VerificationLoadingItem(
    sheet: SheetDependencies
) : PurchaseSheet(sheet) {

    init {
        onSheetShown()
    }

    /**
     * Shows the verification message and spinner when the sheet appears, in place of the buttons,
     * which offer nothing here. Nothing here hides them again.
     */
    override fun onSheetShown() {
        progressText.visibility = View.VISIBLE
        progressText.text = activity.getText(R.string.purchase_loading_verification)
        progressCircle.visibility = View.VISIBLE
        for (button in listOf(primaryButton, secondaryButton, tertiaryButton)) button?.visibility = View.GONE
    }
}

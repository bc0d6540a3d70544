package dralalio.launcher.lock_screen

import android.app.admin.DevicePolicyManager
import android.content.Context
import dralalio.launcher.core.ItemModel
import model.PurchaseState

/**
 * Turns the screen off through a device admin of this app. Only possible once the user made one
 * of its admin receivers active.
 */
class LockScreen(private val model: ItemModel, private val settings: PurchaseState) {
    private val policyManager get() = model.context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

    fun isAvailable(): Boolean =
        policyManager.activeAdmins.orEmpty().any { it.packageName == model.context.packageName }

    /** False when the screen could not be locked. */
    fun lock(): Boolean {
        if (!isAvailable()) return false
        policyManager.lockNow()
        return true
    }
}

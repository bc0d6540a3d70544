/*
 * Handles runtime permissions and keeps the permission prompts. A request takes a fresh request
 * code, parks a CompletableDeferred under that code in pending and asks ActivityCompat. The
 * suspended caller resumes when onRequestPermissionsResult removes that code and completes it;
 * this callback arrives because the manager listens on the permission host. PromptManager stands
 * apart: it stores one callback per PromptType and turns those still wanting a permission into
 * tips.
 */
package dralalio.launcher.core

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.launcher.model.PermissionCallback
import app.launcher.model.PermissionHost
import app.launcher.model.PermissionTip
import app.launcher.model.PromptType
import base.PermissionResult
import dralalio.launcher.R
import kotlinx.coroutines.CompletableDeferred

/**
 * Checks and requests runtime permissions. A request is made from the resumed activity and
 * completes when that activity forwards the result to [ItemModel.permissionHost].
 */
class PermissionManager(private val model: ItemModel) : PermissionHost.Listener {
    private val pending = HashMap<Int, CompletableDeferred<PermissionResult>>()
    /**
     * Each request takes the next code, starting at REQUEST_CODE_BASE and rising by one, so
     * concurrent requests never share a deferred.
     */
    private var nextRequestCode = REQUEST_CODE_BASE

    init {
        model.permissionHost.addListener(this)
    }

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(model.context, permission) == PackageManager.PERMISSION_GRANTED

    fun hasCalendarPermission(): Boolean = hasPermission(Manifest.permission.READ_CALENDAR)

    /** A request needs a resumed activity to ask from. */
    fun canRequestPermission(): Boolean = currentActivity() != null

    suspend fun request(permission: String): PermissionResult = requestPermission(permission)

    suspend fun requestPermission(permission: String): PermissionResult {
        // A permission already held returns at once; with no resumed activity the answer is DENIED
        // without asking.
        if (hasPermission(permission)) return PermissionResult.GRANTED
        val activity = currentActivity() ?: return PermissionResult.DENIED
        val deferred = CompletableDeferred<PermissionResult>()
        val code = synchronized(pending) { nextRequestCode++.also { pending[it] = deferred } }
        ActivityCompat.requestPermissions(activity, arrayOf(permission), code)
        return deferred.await()
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permission: String?, result: Boolean): Boolean {
        // Returns false for codes not in pending, leaving the result unclaimed; removing the entry
        // makes each code complete once.
        val deferred = synchronized(pending) { pending.remove(requestCode) } ?: return false
        deferred.complete(
            when {
                result -> PermissionResult.GRANTED
                // A denial for which Android would no longer show a rationale is reported as
                // DENIED_FOREVER; a missing permission name falls back to DENIED.
                permission != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ->
                    PermissionResult.DENIED_FOREVER
                else -> PermissionResult.DENIED
            }
        )
        return true
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    /** Explains why [permission] is needed and offers the app's system settings to grant it. */
    fun showRequiredDialog(container: ItemModel, permission: String, messageRes: Int) {
        if (hasPermission(permission)) return
        container.dialogManager.showAlert { builder ->
            builder.setMessage(messageRes)
            // Opens this app's system details page through activityStarter, from the resumed
            // activity when there is one.
            builder.setPositiveButton(R.string.button_grant_permission) { _, _ ->
                container.activityStarter.startIntent(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", container.context.packageName, null))
                )
            }
            builder.setNegativeButton()
        }
    }

    /**
     * The resumed activity comes from the widgets module, reached by casting the model to
     * AppContainer.
     */
    private fun currentActivity(): Activity? = (model as AppContainer).widgets.currentActivity()

    companion object {
        private const val REQUEST_CODE_BASE = 0x4a00
    }
}

/**
 * Keeps the permission prompts asked for by type; a later registration replaces the earlier one.
 */
class PromptManager {
    /**
     * Keeps insertion order, so pendingTips lists tips in the order their types were first
     * registered. Registering a type again replaces its callback but keeps its place.
     */
    private val prompts = LinkedHashMap<PromptType, PermissionCallback>()

    fun registerPrompt(type: PromptType, callback: PermissionCallback) {
        synchronized(prompts) { prompts[type] = callback }
    }

    fun unregisterPrompt(type: PromptType) {
        synchronized(prompts) { prompts.remove(type) }
    }

    /** Tips of the registered prompts whose callbacks still want their permission. */
    fun pendingTips(callback: PermissionTip.Callback): List<PermissionTip> =
        synchronized(prompts) { prompts.entries.toList() }
            .filter { (type, prompt) -> prompt.shouldRequestPermission(type) }
            .map { (type, prompt) -> prompt.createPermissionTip(type, callback) }
}

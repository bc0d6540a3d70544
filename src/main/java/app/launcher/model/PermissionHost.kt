package app.launcher.model

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import shared.ResultDispatcher
import java.util.concurrent.CopyOnWriteArrayList

/** Result type of permission requests, also reached under this package. */
typealias PermissionResult = base.PermissionResult

/** Hands the activities' permission and activity results (forwarded here) to their listeners. */
class PermissionHost(private val fallback: ResultDispatcher) {

    interface Listener {
        fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permission: String?, result: Boolean): Boolean
        fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** Every listener sees each permission; true when one of them handled a result. */
    fun dispatchPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        var handled = false
        if (permissions.isEmpty()) {
            // A cancelled request reports no permissions.
            listeners.forEach { handled = it.onRequestPermissionsResult(activity, requestCode, null, false) || handled }
        }
        permissions.forEachIndexed { i, permission ->
            val granted = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
            listeners.forEach { handled = it.onRequestPermissionsResult(activity, requestCode, permission, granted) || handled }
            if (!handled) handled = fallback.dispatchPermissionResult(activity, requestCode, permission, granted)
        }
        return handled
    }

    /** The first listener that takes the result ends the dispatch; else the fallback gets it. */
    fun dispatchActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        listeners.any { it.onActivityResult(activity, requestCode, resultCode, data) } ||
            fallback.dispatchActivityResult(activity, requestCode, resultCode, data)
}

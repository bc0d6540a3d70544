/*
 * Reports whether the device currently has a connected active network, answering false when the
 * connectivity service cannot be obtained.
 */
package dralalio.launcher.util

import android.content.Context
import android.net.ConnectivityManager

/** Network state as the weather setup needs it. */
class Connectivity(private val context: Context) {
    @Suppress("DEPRECATION")
    fun isOnline(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // With no active network the info is null, so the comparison yields false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}

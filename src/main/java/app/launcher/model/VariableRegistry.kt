package app.launcher.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows whether the apps that receive the launcher's variables are installed. Each registered
 * [PackageListener] is active while its package is installed and hears every change.
 */
class VariableRegistry(private val context: Context) {

    open class PackageListener(val packageName: String) {
        private var active = false

        fun isActive(): Boolean = active

        internal fun setInstalled(installed: Boolean) {
            active = installed
            onChanged()
        }

        /** Called after the package was installed or removed (and once on registering). */
        open fun onChanged() {}
    }

    private val listeners = CopyOnWriteArrayList<PackageListener>()
    private var receiverRegistered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val pkg = intent.data?.schemeSpecificPart ?: return
            // A removal that is part of an update is followed by the add.
            if (intent.action == Intent.ACTION_PACKAGE_REMOVED && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return
            val installed = isInstalled(pkg)
            listeners.filter { it.packageName == pkg }.forEach { it.setInstalled(installed) }
        }
    }

    fun register(listener: PackageListener) {
        listeners.addIfAbsent(listener)
        if (!receiverRegistered) {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                addAction(Intent.ACTION_PACKAGE_CHANGED)
                addDataScheme("package")
            }
            if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            else context.registerReceiver(receiver, filter)
            receiverRegistered = true
        }
        listener.setInstalled(isInstalled(listener.packageName))
    }

    fun unregister(listener: PackageListener) {
        listeners.remove(listener)
        if (listeners.isEmpty() && receiverRegistered) {
            context.unregisterReceiver(receiver)
            receiverRegistered = false
        }
    }

    private fun isInstalled(pkg: String): Boolean = try {
        context.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

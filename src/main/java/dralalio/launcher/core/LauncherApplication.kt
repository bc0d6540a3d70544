/*
 * Application entry point that turns on debug logging and StrictMode for debuggable builds, then
 * eagerly creates the AppComponents. obtainDependencies later turns those components into one
 * shared AppContainer and drops the components, so they serve only as a one-shot builder.
 * onTerminate disposes that container and clears the reference.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.StrictMode
import app.launcher.model.AppUtils
import model.LogHelper

class LauncherApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        setupDebugMode()
        initComponents(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        dependencies?.dispose()
        dependencies = null
    }

    private fun setupDebugMode() {
        // Tests the debuggable bit in the manifest flags; it stays false for release builds, so no
        // logging tree or StrictMode is installed.
        debuggable = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        if (!debuggable) return
        LogHelper.addTree(LogHelper.DebugTree())
        enableStrictMode()
    }

    private fun enableStrictMode() {
        // Disk reads and writes are allowed; other thread violations are logged and shown in a
        // dialog.
        val threadPolicy = StrictMode.ThreadPolicy.Builder()
            .detectAll()
            .permitDiskReads()
            .permitDiskWrites()
            .penaltyLog()
            .penaltyDialog()
        StrictMode.setThreadPolicy(threadPolicy.build())
        val vmPolicy = StrictMode.VmPolicy.Builder()
        // AppUtils adjusts the VM builder before penaltyLog is added and the policy is installed.
        AppUtils.enableStrictVmPolicy(vmPolicy)
        StrictMode.setVmPolicy(vmPolicy.penaltyLog().build())
    }

    companion object {

        var debuggable: Boolean = false
            private set

        private var initialized = false

        /** True once initComponents ran. */
        val isInitialized: Boolean get() = initialized
        private var components: AppComponents? = null
        @Volatile
        private var dependencies: AppContainer? = null

        @Synchronized
        fun initComponents(context: Context) {
            // Repeat calls are no-ops; initialized stays true even after obtainDependencies clears
            // components.
            if (initialized) return
            require(components == null)
            components = AppComponents(context)
            initialized = true
        }

        fun obtainDependencies(context: Context): AppContainer {
            // Double-checked locking: the volatile read skips the lock once the container exists,
            // and the second check inside the lock stops two threads from both building one.
            return dependencies ?: synchronized(this) {
                dependencies ?: run {
                    // Calls initComponents first, so this also works if onCreate has not run yet.
                    initComponents(context)
                    components!!.createContainer().also {
                        dependencies = it
                        components = null
                    }
                }
            }
        }
    }
}

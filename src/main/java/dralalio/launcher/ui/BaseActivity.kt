package dralalio.launcher.ui

import android.content.Intent
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.LauncherApplication
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * Base of the app's activities: reaches the container, runs coroutines for the activity's
 * lifetime, routes back presses through [handleBackPress] and hands results to the container.
 */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope {

    val appContainer: AppContainer by lazy { LauncherApplication.obtainDependencies(this) }

    override val coroutineContext: CoroutineContext get() = lifecycleScope.coroutineContext

    /** The content root that sheets and backgrounds are added to. */
    open val rootContainer: ViewGroup get() = findViewById(android.R.id.content)

    val container: ViewGroup get() = rootContainer

    /** True when something (the top dialog) took the back press. */
    open fun handleBackPress(): Boolean = appContainer.dialogManager.onBackPressed()

    /** Leaves the current screen. */
    open fun dismissScreen() {
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!handleBackPress()) super.onBackPressed()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!appContainer.permissionHost.dispatchActivityResult(this, requestCode, resultCode, data)) {
            appContainer.resultDispatcher.dispatchActivityResult(this, requestCode, resultCode, data)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        appContainer.permissionHost.dispatchPermissionsResult(this, requestCode, permissions, grantResults)
    }
}

package dralalio.launcher

import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.FirebaseApp
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.LauncherApplication
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric keeps LauncherApplication's static state (and the Firebase app's, and AppCompat's list
 * of live activities) from test to test and calls onTerminate after each; this clears it as a new
 * process would, then builds the app's container.
 */
fun freshContainer(): AppContainer {
    val type = LauncherApplication::class.java
    for ((name, value) in listOf("initialized" to false, "components" to null, "dependencies" to null)) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
    FirebaseApp::class.java.getDeclaredField("defaultApp").apply { isAccessible = true }.set(null, null)
    (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()
    return LauncherApplication.obtainDependencies(RuntimeEnvironment.getApplication())
}

package dralalio.launcher.ui

import android.app.Activity
import android.os.Bundle

/**
 * A second home activity, enabled only while LauncherUtil relaunches home so the system asks for
 * the default home app again; it closes at once.
 */
class FakeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}

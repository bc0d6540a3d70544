/*
 * Checks that screen-mode and media-player variables are broadcast only while the Kustom package
 * is installed, reading what was sent from the broadcasts Robolectric records on the application.
 * Install and removal are simulated by changing the shadow package manager and then sending the
 * matching package broadcast. The main looper must be idled so that the sender's receiver sees
 * that broadcast.
 */
package app.launcher.model

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import dralalio.launcher.freshContainer
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class KustomVariableSenderTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Renders each recorded send-var broadcast as "name=value". The value is read untyped from the
     * extras, so the boolean media state prints as "true" or "false".
     */
    private fun sent() = shadowOf(app).broadcastIntents.filter { it.action == KustomVariableSender.ACTION_SEND_VAR }
        .map { it.getStringExtra(KustomVariableSender.VAR_NAME) + "=" + it.extras!!.get(KustomVariableSender.VAR_VALUE) }

    private fun packageChanged(action: String) {
        // The "package:" data URI carries the package name, so a receiver filtering on that scheme
        // can tell which package changed.
        app.sendBroadcast(Intent(action, Uri.parse("package:org.kustom.wallpaper")))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun screenModeAndMediaStateSentWhileKustomInstalled() {
        val container = freshContainer()
        val kustom = container.kustom
        // Kustom is not installed yet, so this request must not broadcast anything.
        kustom.sendScreenMode(ScreenMode.HOME)
        assertEquals(emptyList<String>(), sent())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "org.kustom.wallpaper" })
        packageChanged(Intent.ACTION_PACKAGE_ADDED)
        // The HOME mode asked for while Kustom was missing is delivered once it is installed, and
        // HOME is sent as 0.
        assertEquals(listOf("screen=0"), sent())
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Starting the home screen may send HOME again, so the comparison uses a set to ignore
        // duplicates.
        assertEquals(setOf("screen=0"), sent().toSet())
        home.panel().open()
        assertEquals("screen=2", sent().last())
        home.panel().close(false)
        assertEquals("screen=0", sent().last())
        container.preferences.screenMode = ScreenMode.ALL
        // With no argument, the mode comes from preferences, and ALL is sent as 1.
        kustom.sendScreenMode()
        kustom.sendMediaPlayerState(true)
        assertEquals(listOf("screen=1", "media-player=true"), sent().takeLast(2))
        val count = sent().size
        shadowOf(app.packageManager).removePackage("org.kustom.wallpaper")
        packageChanged(Intent.ACTION_PACKAGE_REMOVED)
        kustom.sendScreenMode(ScreenMode.HOME)
        kustom.sendMediaPlayerState(false)
        // After removal, neither call adds a broadcast, so the count is unchanged.
        assertEquals(count, sent().size)
    }
}

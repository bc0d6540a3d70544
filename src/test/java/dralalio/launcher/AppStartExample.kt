/*
 * Starts the launcher application, then builds the home and settings activities one after the
 * other. For each screen it prints the visible text and renders the window into a PNG file. The
 * collect step walks the view tree depth-first, so text is printed in child order.
 */
package dralalio.launcher

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.ui.HomeActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The start command (README): starts the app, prints each screen's text and saves a PNG of it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LauncherApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartExample {

    @Test
    fun start() {
        // Fails early if @Config did not install LauncherApplication as the application.
        assertTrue(RuntimeEnvironment.getApplication() is LauncherApplication)
        show("home", Robolectric.buildActivity(HomeActivity::class.java).setup().get())
        show("settings", Robolectric.buildActivity(SettingsActivity::class.java).setup().get())
    }

    private fun show(name: String, activity: Activity) {
        // Runs pending main-looper work so that posted layout and content are in place before
        // reading and drawing.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        collect(root, texts)
        println("== $name screen ==")
        texts.forEach { println(it) }
        // Bitmap.createBitmap rejects a width or height of zero, so an unlaid-out window still
        // yields a 1x1 image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the test's working directory.
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }

    private fun collect(view: View, out: MutableList<String>) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && !view.text.isNullOrBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}

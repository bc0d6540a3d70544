package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.content.pm.ShortcutInfo
import app.launcher.model.TextCardItem
import app.launcher.model.awaitMain
import dralalio.launcher.freshContainer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShortcutsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    private fun install(pkg: String, label: String) = shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
    })

    private fun add(pkg: String, id: String) = shadowOf(ctx.getSystemService(LauncherApps::class.java)).addDynamicShortcut(
        ShortcutInfo.Builder(object : ContextWrapper(ctx) { override fun getPackageName() = pkg }, id)
            .setShortLabel("$pkg $id").setIntent(Intent(Intent.ACTION_VIEW)).setActivity(ComponentName(pkg, "$pkg.Main")).build()
    )

    @Test
    fun previewGroupsStoredShortcutsByAppUnderHeaders() {
        install("com.b", "Beta"); install("com.a", "Alpha"); install("com.m", "Many")
        add("com.b", "1"); add("com.a", "1"); add("com.a", "2")
        (1..9).forEach { add("com.m", "$it") }
        val app = freshContainer()
        awaitMain { app.database.getShortcutHandler().getAllItems().size == 12 }
        val told = ArrayList<String>()
        app.shortcuts.addListener { keys -> keys.forEach { told += it.packageName } }
        add("com.b", "2")
        awaitMain { told.isNotEmpty() }
        assertEquals(listOf("com.b"), told)

        val screen = ShortcutPreviewScreen(app)
        app.pageStack.push(screen)
        awaitMain { screen.getItems().isNotEmpty() }
        val shown = screen.getItems().map {
            (it as? TextCardItem)?.getItem()?.title() ?: (it as? ShortcutSectionHeader)?.label ?: (it as? ShortcutItemView)?.selection?.label ?: "top"
        }.map { it.toString() }
        assertEquals(listOf("top", "A", "Alpha", "com.a 1", "com.a 2", "B", "Beta", "com.b 1", "com.b 2", "M", "Many") +
            (1..8).map { "com.m $it" }, shown)
    }

    @Test
    fun changedShortcutsAreAddedRemovedOrRestamped() {
        add("com.t", "1"); add("com.s", "1")
        val app = freshContainer()
        val stored = app.database.getShortcutHandler()
        awaitMain { stored.getAllItems().size == 2 }
        stored.update(stored.getAllItems().first { it.packageName == "com.t" }.copy(lastChangedTimestamp = 5))
        stored.insert(ShortcutEntity(shortcutId = "gone", packageName = "com.x", userId = 0, label = "x"))
        add("com.n", "1")
        app.shortcuts.provider.reload()
        val changed = CheckShortcutsChangedTask(app, app.shortcuts, app.shortcuts.provider).computeChangedShortcuts()
        assertEquals(setOf("com.t", "com.x", "com.n"), changed.map { it.packageName }.toSet())
    }
}

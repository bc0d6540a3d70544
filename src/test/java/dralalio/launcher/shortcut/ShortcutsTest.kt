/*
 * Feeds shortcuts to a fresh AppContainer through the shadowed PackageManager and LauncherApps,
 * plus an optional Sesame content provider, then reads what ShortcutPreviewScreen lists. The
 * preview helper pushes the screen onto the page stack and flattens its items into labels. Each
 * test can then compare one list holding letter headers, app names, shortcut labels and Sesame
 * actions. The last test checks which packages a change scan reports once stored rows and live
 * shortcuts differ.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.content.pm.ShortcutInfo
import app.launcher.model.TextCardItem
import app.launcher.model.awaitMain
import dralalio.launcher.core.AppContainer
import dralalio.launcher.freshContainer
import ninja.sesame.lib.bridge.v1.SesameFrontend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

    /**
     * The ContextWrapper reports pkg as its package, so the built ShortcutInfo belongs to that
     * app. The "pkg id" label makes each entry recognisable in the preview output.
     */
    private fun add(pkg: String, id: String) = shadowOf(ctx.getSystemService(LauncherApps::class.java)).addDynamicShortcut(
        ShortcutInfo.Builder(object : ContextWrapper(ctx) { override fun getPackageName() = pkg }, id)
            .setShortLabel("$pkg $id").setIntent(Intent(Intent.ACTION_VIEW)).setActivity(ComponentName(pkg, "$pkg.Main")).build()
    )

    /**
     * Waits on the main looper until the screen has items. Text cards give their title, section
     * headers their label and shortcut views their selection's label; anything else reads as
     * "top".
     */
    private fun preview(app: AppContainer): List<String> {
        val screen = ShortcutPreviewScreen(app)
        app.pageStack.push(screen)
        awaitMain { screen.getItems().isNotEmpty() }
        return screen.getItems().map {
            (it as? TextCardItem)?.getItem()?.title() ?: (it as? ShortcutSectionHeader)?.label ?: (it as? ShortcutItemView)?.selection?.label ?: "top"
        }.map { it.toString() }
    }

    /** Sesame's provider: two actions and an "open" one for com.a. */
    class SesameProvider : ContentProvider() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) = MatrixCursor(
            arrayOf("shortcut_id", "package", "label", "action_category", "action_label", "action_intent")).apply {
            // Three rows for com.a, one per action category, all with the same intent.
            for (c in listOf("call", "message", "open")) addRow(arrayOf("1", "com.a", "Ann", c, "$c Ann", "intent:123#Intent;scheme=tel;end"))
        }
        override fun onCreate() = true
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    /**
     * Sesame's call and message actions are listed after com.a's own shortcut, under the Alpha
     * app. The "open" action does not appear.
     */
    @Test
    fun sesameActionsShowWithTheirAppsShortcuts() {
        install("com.a", "Alpha"); add("com.a", "1")
        // The provider is registered under SesameFrontend's authority before the container is
        // built.
        Robolectric.buildContentProvider(SesameProvider::class.java).create(SesameFrontend.SHORTCUTS_URI.authority)
        val app = freshContainer()
        awaitMain { app.database.getShortcutHandler().getAllItems().size == 1 }
        assertEquals(listOf("top", "A", "Alpha", "com.a 1", "call Ann", "message Ann"), preview(app))
    }

    /**
     * Headers group apps by the first letter of their label whatever its case, so "acme" sits
     * under A, before "Alpha". All seven of Many's shortcuts are listed.
     */
    @Test
    fun eachAppKeepsItsHeaderWhateverTheCaseOfItsLabel() {
        install("com.a", "Alpha"); install("com.c", "acme"); install("com.m", "Many")
        add("com.a", "1"); add("com.c", "1"); (1..7).forEach { add("com.m", "$it") }
        val app = freshContainer()
        awaitMain { app.database.getShortcutHandler().getAllItems().size == 9 }
        assertEquals(listOf("top", "A", "acme", "com.c 1", "Alpha", "com.a 1", "M", "Many") + (1..7).map { "com.m $it" }, preview(app))
    }

    /**
     * The first load reports each of the three packages, and a later change reports only com.b. Of
     * Many's nine shortcuts, the preview lists the first eight.
     */
    @Test
    fun previewGroupsStoredShortcutsByAppUnderHeaders() {
        install("com.b", "Beta"); install("com.a", "Alpha"); install("com.m", "Many")
        add("com.b", "1"); add("com.a", "1"); add("com.a", "2")
        (1..9).forEach { add("com.m", "$it") }
        val app = freshContainer()
        val told = ArrayList<String>()
        app.shortcuts.addListener { keys -> keys.forEach { told += it.packageName } }
        // The first load tells of every package once it has stored them; only then is com.b changed.
        awaitMain { told.size == 3 && app.database.getShortcutHandler().getAllItems().size == 12 }
        told.clear()
        add("com.b", "2")
        awaitMain { told.isNotEmpty() }
        assertEquals(listOf("com.b"), told)

        assertEquals(listOf("top", "A", "Alpha", "com.a 1", "com.a 2", "B", "Beta", "com.b 1", "com.b 2", "M", "Many") +
            (1..8).map { "com.m $it" }, preview(app))
    }

    /**
     * Against the stored rows, com.t has a changed timestamp, com.x is stored but no longer live,
     * and com.n is live but not stored. Each of these is reported, while com.s, unchanged, is not.
     */
    @Test
    fun changedShortcutsAreAddedRemovedOrRestamped() {
        add("com.t", "1"); add("com.s", "1")
        val app = freshContainer()
        val stored = app.database.getShortcutHandler()
        awaitMain { stored.getAllItems().size == 2 }
        stored.update(stored.getAllItems().first { it.packageName == "com.t" }.copy(lastChangedTimestamp = 5))
        stored.insert(ShortcutEntity(shortcutId = "gone", packageName = "com.x", userId = 0, label = "x"))
        add("com.n", "1")
        // Reloads so the provider sees com.n before the scan runs.
        app.shortcuts.provider.reload()
        val changed = CheckShortcutsChangedTask(app, app.shortcuts, app.shortcuts.provider).computeChangedShortcuts()
        assertEquals(setOf("com.t", "com.x", "com.n"), changed.map { it.packageName }.toSet())
    }
}

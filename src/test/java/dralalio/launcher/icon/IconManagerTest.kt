package dralalio.launcher.icon

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import app.launcher.model.SelectedIcon
import common.BitmapIconDrawable
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IconManagerTest {
    private val container = LauncherApplication.obtainDependencies(RuntimeEnvironment.getApplication())
    /** The container's own context: its services and files are the ones the code under test uses. */
    private val app = container.context
    private val manager get() = container.getIconManager()
    private val prefs get() = container.preferences

    @Test
    fun densityBucketIsSmallestDensityReachingTheSize() {
        assertEquals(120, IconManager.getDensityBucket(1))
        assertEquals(120, IconManager.getDensityBucket(36))
        assertEquals(160, IconManager.getDensityBucket(48))
        assertEquals(240, IconManager.getDensityBucket(72))
        assertEquals(640, IconManager.getDensityBucket(192))
        assertEquals(640, IconManager.getDensityBucket(500))
    }

    @Test
    fun iconSizesGrowFromTypeMinusOneToSixAndOthersThrow() {
        val sizes = (-1..6).map { manager.getIconSizePx(it) }
        assertTrue(sizes.zipWithNext().all { (a, b) -> a < b })
        assertThrows(Throwable::class.java) { manager.getIconSizePx(7) }
        assertThrows(Throwable::class.java) { manager.getIconSizePx(-2) }
    }

    @Test
    fun refreshIconShapeStoresThePathOfEachShape() {
        // Start from the circle, so each following shape differs from the one before.
        prefs.edit().putInt("dralalio.launcher.key.ICON_SHAPE", 2).commit()
        manager.refreshIconShape(container)
        val expected = listOf(
            3 to "M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z",
            4 to "M50,0L80,0 A20,20,0,0 1 100,20 L100,80 A20,20,0,0 1 80,100 L20,100 A20,20,0,0 1 0,80 L 0,20 A20,20,0,0 1 20,0z",
            2 to "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"
        )
        for ((shape, path) in expected) {
            prefs.edit().putInt("dralalio.launcher.key.ICON_SHAPE", shape).commit()
            manager.refreshIconShape(container)
            assertEquals(path, prefs.getString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", null))
            assertEquals(path, IconManager.shapePathStringRef.get())
        }
        prefs.edit().putInt("dralalio.launcher.key.ICON_SHAPE", 1).commit()
        manager.refreshIconShape(container)
        assertTrue(!IconManager.shapePathStringRef.get().isNullOrEmpty())
    }

    @Test
    fun loadersForDotsMissingAndFilterlessPacks() {
        assertTrue(manager.createIconPackLoader("~dots~") is DotsIconPackLoader)
        assertNull(manager.createIconPackLoader(null))
        assertNull(manager.createIconPackLoader("com.example.missing"))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.nofilter"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.nofilter" }
        })
        assertNull(manager.createIconPackLoader("com.example.nofilter"))
    }

    @Test
    fun appFilterEntriesAreParsed() {
        val xml = """<resources><item component="ComponentInfo{com.a/com.a.Main}" drawable="a_icon"/>
            <item component="broken" drawable="x"/><item drawable="y"/></resources>"""
        val entries = IconPackLoaderFactory.parseAppFilter(xml.byteInputStream())
        assertEquals(listOf(IconPackInfo(android.content.ComponentName("com.a", "com.a.Main"), "a_icon")), entries)
    }

    @Test
    fun setIconPackSavesPackageAndLabelAndClears() {
        manager.setIconPack(container, IconPackItem("Dots", "~dots~", false))
        assertEquals("~dots~", prefs.getString("dralalio.launcher.key.ICON_PACK_PACKAGE", null))
        assertEquals("Dots", prefs.getString("dralalio.launcher.key.ICON_PACK_LABEL", null))
        assertTrue(manager.loadIconPackLoader() is DotsIconPackLoader)
        manager.setIconPack(container, null)
        assertNull(prefs.getString("dralalio.launcher.key.ICON_PACK_PACKAGE", null))
        assertNull(manager.loadIconPackLoader())
    }

    @Test
    fun rendererListsBuiltInAndInstalledPacks() {
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("org.adw.launcher.THEMES"), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.example.pack"
                name = "com.example.pack.Main"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.pack" }
            }
        })
        val launcherWide = IconRenderer.load(app, manager, null)
        assertEquals(listOf("~none~", "~dots~", "com.example.pack"), launcherWide.packs.map { it.packageName })
        assertTrue(launcherWide.packs.last().isInstalled)
        val single = IconRenderer.load(app, manager, SelectedIcon("com.a/com.a.Main"))
        assertEquals("~reset~", single.packs[1].packageName)
    }

    @Test
    fun factoryRendersAtIconSize() {
        val factory = manager.createIconFactory()
        val icon = factory.render(ColorDrawable(Color.RED), Color.BLUE) as BitmapIconDrawable
        assertEquals(factory.sizePx, icon.getBitmap().width)
        assertNull(factory.render(null, Color.BLUE))
    }
}

/*
 * Tests the icon features reached from Settings and the home panel. These are the icon-pack
 * dialog, which discovers packs through an intent query, lets the built-in dots pack through
 * without a purchase and saves the choice, and the dots pack actually colouring app rows. They
 * also cover the shape dialog writing each path to preferences and to a shared static reference,
 * and the bounds of icon sizes and density buckets. Each test instance gets a fresh container, and
 * the After hook clears purchases so that paid state never carries over into the next test.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.*
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import com.android.billingclient.api.BillingStore
import com.android.billingclient.api.Purchase
import common.BitmapIconDrawable
import dralalio.launcher.R
import dralalio.launcher.dialog.LauncherDialogFragment
import dralalio.launcher.*
import dralalio.launcher.ui.HomeActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class IconManagerTest {
    private val app = freshContainer()
    /**
     * These are getters, so every access goes through the current container instead of a value
     * captured at construction.
     */
    private val prefs get() = app.preferences
    private val icons get() = app.getIconManager()

    @After
    fun unpay() = BillingStore.setPurchases(emptyList())

    @Test
    fun iconPackDialogListsPacksWithIconsAndSavesTheChoice() {
        val pack = "com.example.pack"
        val pm = shadowOf(app.context.packageManager)
        val info = ApplicationInfo().apply { packageName = pack }
        // A fake package with an icon and an activity answering the themes intent is registered
        // here, because that intent query is how the dialog finds packs.
        pm.installPackage(PackageInfo().apply { packageName = pack; applicationInfo = info })
        pm.setApplicationIcon(pack, ColorDrawable(Color.RED))
        pm.addResolveInfoForIntent(Intent("org.adw.launcher.THEMES"), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = pack; name = "$pack.Main"; applicationInfo = info }
        })
        val activity = startSettings()
        val none = activity.getString(R.string.looks_icon_pack_none)
        val dots = activity.getString(R.string.looks_icon_pack_dots)
        fun open() = activity.click(R.string.settings_icon_pack)
        // The radio button sits inside the row that the label's click target resolves to.
        fun checked(label: String) = activity.row(label).findViewById<RadioButton>(R.id.compound_button).isChecked

        open()
        assertTrue(app.dialogManager.currentDialog is IconPackDialog)
        assertTrue(checked(none))
        val rows = listOf(none, dots, pack).map { activity.row(it) }
        // Tile icons load asynchronously, so this polls up to 100 times, sleeping 10 ms and
        // draining the main looper each time, which gives roughly one second at most.
        repeat(100) { if (rows.any { it.findViewById<ImageView>(R.id.looks_tile_icon).drawable == null }) { Thread.sleep(10); idleMain() } }
        assertTrue(rows.all { it.findViewById<ImageView>(R.id.looks_tile_icon).drawable != null })

        // With no purchase, choosing a third-party pack opens another launcher dialog instead of
        // saving, so the stored pack stays null.
        activity.click(pack)
        assertTrue(app.dialogManager.currentDialog is LauncherDialogFragment)
        assertNull(icons.getIconPackPackage())
        // Dismissing everything here lets the next open start from an empty dialog stack.
        app.dialogManager.dismissAll()

        open()
        // The dots pack needs no purchase: choosing it closes the dialog and stores the sentinel
        // "~dots~" as the package along with its label.
        activity.click(dots)
        assertNull(app.dialogManager.currentDialog)
        assertEquals("~dots~", icons.getIconPackPackage())
        assertEquals(dots, prefs.getString("dralalio.launcher.key.ICON_PACK_LABEL", null))
        assertTrue(icons.loadIconPackLoader() is DotsIconPackLoader)

        // Registering this purchase unlocks third-party packs for the rest of this test.
        BillingStore.setPurchases(listOf(Purchase("{\"productId\":\"pro\",\"purchaseState\":0}", "")))
        open()
        assertTrue(checked(dots))
        activity.click(pack)
        assertEquals(pack, icons.getIconPackPackage())
        // The installed pack becomes the stored choice, but no loader is returned for it, unlike
        // the DotsIconPackLoader returned for dots.
        assertNull(icons.loadIconPackLoader())
        open()
        activity.click(none)
        assertNull(icons.getIconPackPackage())
    }

    /**
     * Native graphics are required so that getPixel reads real rendered colours from the row
     * bitmap.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun packIconReachesTheAppRows() {
        val cn = ComponentName("com.red", "com.red.Main")
        shadowOf(app.context.packageManager).apply {
            addActivityIfNotPresent(cn)
            addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // The package is reported as added so the app list builds a row for it.
        app.appChanges().packageAdded(cn.packageName)
        startSettings().apply { click(R.string.settings_icon_pack); click(R.string.looks_icon_pack_dots) }
        val panel = Robolectric.buildActivity(HomeActivity::class.java).setup().get().panel().apply { open() }
        val row = panel.rows().indexOfFirst { it.item().itemDescriptor.packageName == cn.packageName }
        fun icon() = ((panel.list.findViewHolderForAdapterPosition(row)?.itemView as? ViewGroup)?.getChildAt(0) as? ImageView)?.drawable
        // The row's icon loads asynchronously, so this polls up to 100 times at 10 ms intervals
        // while draining the main looper.
        repeat(100) { if (icon() == null) { Thread.sleep(10); idleMain() } }
        // The expected centre pixel is the dots loader's average colour of the activity's own
        // icon.
        val dot = DotsIconPackLoader(app.context).averageColor(app.context.packageManager.getActivityIcon(cn))
        assertEquals(dot, (icon() as BitmapIconDrawable).getBitmap().run { getPixel(width / 2, height / 2) })
    }

    @Test
    fun shapeDialogStoresThePathOfEachShape() {
        // Before any choice, the squircle label and its path are the defaults, both in the label
        // lookup and in the shared reference.
        assertEquals(R.string.icon_shape_squircle, icons.getCurrentShapeLabelResId())
        assertEquals("M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z", IconManager.shapePathStringRef.get())
        val activity = startSettings()
        // The system option uses the platform's config_icon_mask string, so its expected path
        // comes from the framework resources.
        val system = Resources.getSystem().run { getString(getIdentifier("config_icon_mask", "string", "android")) }
        for ((label, path) in listOf(
            R.string.icon_shape_rounded_square to "M50,0L80,0 A20,20,0,0 1 100,20 L100,80 A20,20,0,0 1 80,100 L20,100 A20,20,0,0 1 0,80 L 0,20 A20,20,0,0 1 20,0z",
            R.string.icon_shape_circle to "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0",
            R.string.icon_shape_squircle to "M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z",
            R.string.icon_shape_system to system
        )) {
            // Each pass reopens the dialog, because choosing a shape closes it.
            activity.click(R.string.icon_shape)
            activity.click(label)
            assertEquals(path, prefs.getString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", null))
            assertEquals(path, IconManager.shapePathStringRef.get())
            assertEquals(label, icons.getCurrentShapeLabelResId())
        }
    }

    @Test
    fun sizesAndDensityBuckets() {
        // Levels -1 through 6 are valid and strictly increasing in pixels, while 7 and -2 throw.
        // For buckets, 1 and 36 map to 120, 48 to 160, 64 to 240, and 192 and 500 to 640.
        val sizes = (-1..6).map { icons.getIconSizePx(it) }
        assertTrue(sizes.zipWithNext().all { (a, b) -> a < b })
        assertThrows(Throwable::class.java) { icons.getIconSizePx(7) }
        assertThrows(Throwable::class.java) { icons.getIconSizePx(-2) }
        assertEquals(listOf(120, 120, 160, 240, 640, 640), listOf(1, 36, 48, 64, 192, 500).map { IconManager.getDensityBucket(it) })
    }
}

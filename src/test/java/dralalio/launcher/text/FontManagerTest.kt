/*
 * Exercises the font manager through the settings font dialog, the document-picker result path and
 * a rebuilt home screen. Fonts come from a TTF in the source tree, either copied into place or
 * served as picked content. The chosen type and file name are read back from shared preferences.
 * Pro is granted or withdrawn through BillingStore, and the container is rebuilt where start-up
 * migration is tested.
 */
package dralalio.launcher.text

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.ViewGroup
import android.widget.*
import androidx.core.content.res.ResourcesCompat
import app.launcher.model.AtAGlanceHsi
import com.android.billingclient.api.BillingStore
import com.android.billingclient.api.Purchase
import dralalio.launcher.R
import dralalio.launcher.dialog.ChoiceDialog
import dralalio.launcher.dialog.LauncherDialogFragment
import dralalio.launcher.*
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.ui.HomeActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class FontManagerTest {
    /**
     * A var so the migration test can rebuild the container; the getters below read through it
     * each time.
     */
    private var app = freshContainer()
    private val fonts get() = app.fontManager
    private val prefs get() = app.sharedPreferences
    private val ttf = File("src/main/res/font/work_sans_medium.ttf")
    private val dir get() = File(app.context.filesDir, "fonts")
    /**
     * Reads -1 when no font type has been saved.
     */
    private val type get() = prefs.getInt("dralalio.launcher.key.FONT_TYPE", -1)

    @After
    fun unpay() = BillingStore.setPurchases(emptyList())
    private fun pay() = BillingStore.setPurchases(listOf(Purchase("{\"productId\":\"pro\",\"purchaseState\":0}", "")))

    private fun SettingsActivity.openFonts(): ChoiceDialog.Content {
        click(R.string.pref_font)
        // The dialog may not be shown yet, so this polls up to 100 times, 10 ms apart.
        repeat(100) { if (app.dialogManager.currentDialog == null) { Thread.sleep(10); idleMain() } }
        return ((app.dialogManager.currentDialog as LauncherDialogFragment).dialog as ChoiceDialog<*>).content
    }

    /** The document picker answering a font file named [name] of the reported [size]. */
    private fun SettingsActivity.pick(name: String, size: Long = ttf.length()) {
        val uri = Uri.parse("content://docs/$name")
        val resolver = shadowOf(app.context.contentResolver)
        resolver.setCursor(uri, RoboCursor().apply {
            setColumnNames(listOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            setResults(arrayOf(arrayOf(name, size)))
        })
        resolver.registerInputStreamSupplier(uri) { ttf.inputStream() }
        // Delivers the picked document as the result for request code 5404, the code the picker
        // request is checked against in the import test.
        shadowOf(this).callOnActivityResult(5404, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Built-in types 0, 2 and 3 are listed before the imported file, and type 2 starts checked.
     * Choosing Niagara Pro stores type 3, renames the font and gives a font set whose
     * resolve(false, true) is Josefin Sans. Home is then recreated with its clock in the new set.
     */
    @Test
    fun fontDialogListsFontsAndSavesTheChoice() {
        val imported = File(dir.apply { mkdirs() }, "my_font.ttf").also { ttf.copyTo(it) }
        app.preferences.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1).commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).create().start()
        val first = home.get()
        val activity = startSettings()
        val content = activity.openFonts()
        assertEquals(listOf(FontTypeItem(0), FontTypeItem(2), FontTypeItem(3), FontFileItem(imported)), content.entries.map { it.key })
        assertTrue(content.entries[1].checked)
        activity.click(R.string.font_family_niagara_pro)
        assertEquals(3, type)
        assertEquals(activity.getString(R.string.font_family_niagara_pro), fonts.getFontName())
        val josefin = checkNotNull(ResourcesCompat.getFont(activity, R.font.josefin_sans))
        assertSame(josefin, fonts.fontSet.resolve(false, true))
        // Home is rebuilt, its clock in the new font set.
        assertNotSame(first, home.resume().visible().get())
        val header = home.get().homeScreen().rows().indexOfFirst { it is AtAGlanceHsi }
        val clock = (home.get().homeList().findViewHolderForAdapterPosition(header)!!.itemView as ViewGroup).getChildAt(0) as TextView
        assertSame(fonts.fontSet.resolve(false, false), clock.typeface)
    }

    /**
     * Without pro, a picked file is refused with the invalid-font toast. A foreign request code is
     * not handled, while a cancelled result for 5404 is. With pro, a file reported at 8_000_001
     * bytes is not stored, and storing a good file removes other files from the fonts folder.
     */
    @Test
    fun pickerImportNeedsProAndAnAcceptedSizeAndTrimsTheOthers() {
        val activity = startSettings()
        activity.openFonts()
        activity.click(R.string.font_add_custom_font)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT to 5404, request.intent.action to request.requestCode)
        activity.pick("Test.ttf")
        assertEquals(activity.getString(R.string.error_font_invalid), ShadowToast.getTextOfLatestToast())
        assertFalse(File(dir, "Test.ttf").exists())
        assertFalse(fonts.onActivityResult(activity, 5403, Activity.RESULT_OK, null))
        assertTrue(fonts.onActivityResult(activity, 5404, Activity.RESULT_CANCELED, null))
        pay()
        activity.pick("Big.ttf", 8_000_001L)
        assertFalse(File(dir, "Big.ttf").exists())
        // Ten small files with rising modification times; after the import only old1, the oldest,
        // is gone.
        val old = (1..10).map { File(dir.apply { mkdirs() }, "old$it").apply { writeBytes(ByteArray(10)); setLastModified(it * 9999L) } }
        activity.pick("Test.ttf")
        assertEquals(old.drop(1), old.filter { it.exists() })
        assertEquals("Test.ttf", prefs.getString("dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", null))
        assertEquals(1, type)
        old.forEach { it.delete() }
        // A 4,000,000-byte file with the oldest time is removed by the next import, while Test.ttf
        // stays.
        val huge = File(dir, "huge").apply { writeBytes(ByteArray(4_000_000)); setLastModified(1L) }
        activity.pick("Second.ttf")
        assertEquals(listOf(false, true), listOf(huge, File(dir, "Test.ttf")).map { it.exists() })
        activity.openFonts()
        // Choosing the imported font by its name without the extension turns hybrid mode off.
        activity.click("Second")
        assertFalse(prefs.getBoolean("dralalio.launcher.key.CUSTOM_FONT_USE_HYBRID_MODE", true))
    }

    /**
     * On start-up, a legacy font file and its name key become a file named after that name, and
     * both old entries are gone. The display name turns "old_font" into "Old Font". Once pro
     * lapses, the name reads as the default font while the stored type stays 1. An unknown type
     * makes getFontName throw.
     */
    @Test
    fun legacyFontMigratesAndCustomTypeReadsAsDefaultWhileLocked() {
        pay()
        val legacy = File(app.context.filesDir, "launcher_font.ttf").also { ttf.copyTo(it) }
        prefs.edit().putString("dralalio.launcher.key.CUSTOM_FONT_NAME", "old_font").commit()
        app = freshContainer()
        assertFalse(legacy.exists() || prefs.contains("dralalio.launcher.key.CUSTOM_FONT_NAME"))
        assertEquals("old_font.ttf", prefs.getString("dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", null))
        assertEquals("Old Font", fonts.getFontName())
        BillingStore.setPurchases(emptyList())
        assertEquals(app.context.getString(R.string.font_name_default_v2), fonts.getFontName())
        assertEquals(1, type)
        prefs.edit().putInt("dralalio.launcher.key.FONT_TYPE", 9).commit()
        assertThrows(Throwable::class.java) { fonts.getFontName() }
    }

    /**
     * The header animation, run against a bare header view, shows the first letter followed by
     * "l", the app name and the system font's name at some point. It leaves the header in Josefin
     * Sans.
     */
    @Test
    fun headerTypesEachFontName() {
        val activity = startSettings()
        app.dialogManager.show(ChoiceDialog<Unit>(app) { setTitle(R.string.pref_font) })
        val header = TextView(activity).apply { id = R.id.header_text_view }
        fonts.NiagaraFontSetup().HeaderAnimation()(app.dialogManager.currentDialog as LauncherDialogFragment, FrameLayout(activity).apply { addView(header) })
        val seen = mutableSetOf<String>()
        // 400 steps of 20 ms of main-looper time, recording every text shown on the way.
        repeat(400) { Thread.sleep(1); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); seen += header.text.toString() }
        val name = activity.getString(R.string.app_name_untranslated)
        assertTrue(seen.containsAll(listOf(name.take(1) + "l", name, activity.getString(R.string.font_name_system))))
        assertSame(ResourcesCompat.getFont(activity, R.font.josefin_sans), header.typeface)
    }
}

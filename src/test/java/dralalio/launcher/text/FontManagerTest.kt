package dralalio.launcher.text

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import com.android.billingclient.api.BillingStore
import com.android.billingclient.api.Purchase
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shared.ResultDispatcher
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FontManagerTest {
    private val container = LauncherApplication.obtainDependencies(RuntimeEnvironment.getApplication())
    /** The container's own context: its services and files are the ones the code under test uses. */
    private val app = container.context
    private val fonts get() = container.textEditor
    private val prefs get() = container.fontSource
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val fontFile = File("src/main/res/font/work_sans_medium.ttf")
    private val fontsDir get() = File(app.filesDir, "fonts")

    /** A document provider answering one font file with the given name and reported size. */
    class DocumentProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(name, size)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            var name = "Test Font.ttf"
            var size = 0L
        }
    }

    private fun pickFont(name: String, size: Long = fontFile.length()): Boolean {
        Robolectric.setupContentProvider(DocumentProvider::class.java, "test.fonts")
        DocumentProvider.name = name
        DocumentProvider.size = size
        val uri = Uri.parse("content://test.fonts/document/1")
        shadowOf(app.contentResolver).registerInputStream(uri, fontFile.inputStream())
        return fonts.onActivityResult(activity, 5404, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun pay() = BillingStore.setPurchases(listOf(Purchase(
        """{"orderId":"GPA.1","packageName":"dralalio.launcher","productId":"pro","purchaseTime":1,"purchaseState":0,"purchaseToken":"t"}""",
        "signature"
    )))

    @After
    fun unpay() {
        BillingStore.setPurchases(emptyList())
        fontsDir.deleteRecursively()
    }

    @Test
    fun bundledTypesAndUnpaidCustomTypeReadAsTheirNames() {
        prefs.edit().remove("dralalio.launcher.key.FONT_TYPE").commit()
        val defaultName = fonts.getFontName()
        prefs.edit().putInt("dralalio.launcher.key.FONT_TYPE", 1).commit()
        assertEquals(defaultName, fonts.getFontName())
        prefs.edit().putInt("dralalio.launcher.key.FONT_TYPE", 3).commit()
        assertEquals(app.getString(R.string.font_family_niagara_pro), fonts.getFontName())
        prefs.edit().putInt("dralalio.launcher.key.FONT_TYPE", 0).commit()
        assertEquals(app.getString(R.string.font_name_system), fonts.getFontName())
        prefs.edit().putInt("dralalio.launcher.key.FONT_TYPE", 9).commit()
        assertThrows(Throwable::class.java) { fonts.getFontName() }
    }

    @Test
    fun onlyThePickFontRequestCodeIsConsumed() {
        assertFalse(fonts.onActivityResult(activity, 5403, Activity.RESULT_OK, null))
        assertTrue(fonts.onActivityResult(activity, 5404, Activity.RESULT_CANCELED, null))
        assertFalse(fontsDir.exists())
    }

    @Test
    fun unpaidImportIsRefused() {
        assertTrue(pickFont("Test Font.ttf"))
        assertFalse(File(fontsDir, "Test Font.ttf").exists())
        assertEquals(app.getString(R.string.error_font_invalid), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paidImportIsKeptAndSelected() {
        pay()
        assertTrue(pickFont("Test Font.ttf"))
        assertTrue(File(fontsDir, "Test Font.ttf").exists())
        assertEquals("Test Font.ttf", prefs.getString("dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", null))
        assertEquals(1, prefs.getInt("dralalio.launcher.key.FONT_TYPE", -1))
    }

    @Test
    fun importOverTheSizeLimitIsRefused() {
        pay()
        assertTrue(pickFont("Big.ttf", 8_000_001L))
        assertFalse(File(fontsDir, "Big.ttf").exists())
    }

    @Test
    fun importTrimsTheCacheToNineOthersWithinFourMegabytes() {
        pay()
        fontsDir.mkdirs()
        val others = (1..10).map { i ->
            File(fontsDir, "old$i.ttf").apply { writeBytes(ByteArray(10)); setLastModified(i * 100_000L) }
        }
        assertTrue(pickFont("Test Font.ttf"))
        assertFalse(others[0].exists())
        assertEquals(9, others.count { it.exists() })

        val huge = File(fontsDir, "huge.ttf").apply { writeBytes(ByteArray(4_000_000)); setLastModified(1L) }
        assertTrue(pickFont("Second.ttf"))
        assertFalse(huge.exists())
        assertTrue(File(fontsDir, "Second.ttf").exists())
    }

    @Test
    fun legacyFontMovesIntoTheFontsDirectory() {
        pay()
        fontFile.copyTo(File(app.filesDir, "launcher_font.ttf"), overwrite = true)
        prefs.edit().putString("dralalio.launcher.key.CUSTOM_FONT_NAME", "Legacy").commit()
        val migrated = FontManager(app, prefs, container.settings, ResultDispatcher())
        assertTrue(File(fontsDir, "Legacy.ttf").exists())
        assertFalse(File(app.filesDir, "launcher_font.ttf").exists())
        assertFalse(prefs.contains("dralalio.launcher.key.CUSTOM_FONT_NAME"))
        assertEquals(1, prefs.getInt("dralalio.launcher.key.FONT_TYPE", -1))
        assertEquals("Legacy.ttf", prefs.getString("dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", null))
        assertTrue(migrated.fontSet.resolve(false, false) != null)
    }

    @Test
    fun headerCyclesThroughTheFontNames() {
        val labels = fonts.NiagaraFontSetup().loadFontSetIcons().map { it.label }
        assertEquals(
            listOf(R.string.font_name_system, R.string.font_name_default_v2, R.string.font_family_niagara_pro).map { app.getString(it) },
            labels
        )
    }
}

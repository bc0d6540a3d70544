/*
 * Stores and applies the launcher's font choice: the system font, one of two bundled sets built
 * from Work Sans and Josefin Sans, or a font file the user imported. The choice lives in
 * SharedPreferences as a type number, a custom file name and a hybrid flag. createFontSet turns
 * these into the FontSet that maps bold and italic requests to typefaces, and fontSet is rebuilt
 * on every change, either directly or through the RankingInfo listener set up in init. Importing
 * goes through a document picker whose result returns to onActivityResult, which copies, checks,
 * trims and selects the file. Custom fonts count only while the settings store reports unlocked.
 */
package dralalio.launcher.text

import android.view.View
import android.widget.TextView
import anim.awaitEnd
import dralalio.launcher.R
import dralalio.launcher.dialog.ChoiceDialog
import dralalio.launcher.dialog.LauncherDialogFragment
import dralalio.launcher.util.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.graphics.Typeface
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import dralalio.launcher.core.AppContainer
import dralalio.launcher.dialog.withActivity
import dralalio.launcher.savesystem.SimilarLettersSetting
import app.launcher.model.AppUtils
import dralalio.launcher.util.RankingInfo
import dralalio.launcher.util.NameFormatter
import dralalio.launcher.util.SwitchCaseException
import shared.ErrorLog
import shared.FontResources
import shared.ResultDispatcher
import shared.SettingsStore
import shared.reportError
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Registers itself with fontListener for activity results, so the picker started in
 * showAddFontDialog reports back to onActivityResult here.
 */
class FontManager(
    private val context: Context,
    private val preferences: SharedPreferences,
    private val settingsStore: SettingsStore,
    private val fontListener: ResultDispatcher
) : ResultDispatcher.Listener {
    /**
     * Set in init by refreshFontSet and replaced after each font change; reading it before init
     * finishes throws.
     */
    lateinit var fontSet: FontSet

    init {
        // Migration runs before the first refreshFontSet so that a file name and type it stores
        // are already read when the set is built.
        migrateLegacyFont()
        refreshFontSet()
        fontListener.addResultListener(this)
        // applyFontChange's main-thread path only notifies RankingInfo; the set is rebuilt here.
        val self = java.lang.ref.WeakReference(this)
        RankingInfo.addChangeListener { self.get()?.refreshFontSet() }
    }

    /**
     * Lists the fonts directory on the IO dispatcher, then shows the choice dialog with those
     * files; a missing directory gives an empty list.
     */
    fun importFont(app: AppContainer) {
        app.launch {
            val files = withContext(Dispatchers.IO) {
                fontsDir().listFiles()?.toList().orEmpty()
            }
            ChoiceDialog.show(app) { builder -> buildFontItems(builder, app, files) }
        }
    }

    /**
     * The bold flag comes from index 0 of the attribute array, and the second flag passed to
     * resolve comes from the typeface's isBold; with no array and no typeface this returns the
     * regular face.
     */
    fun resolveTypeface(typeface: Typeface?, array: TypedArray? = null): Typeface? {
        val bold = (array != null && array.getBoolean(0, false))
        val italic = (typeface != null && typeface.isBold)
        return fontSet.resolve(bold, italic)
    }

    /**
     * Type 1 with no stored file name shows the fallback name; otherwise the stored name is shown
     * without its extension. Any type other than 0 to 3 throws.
     */
    fun getFontName(): String {
        val type = getFontType()
        return when (type) {
            0 -> context.getString(R.string.font_name_system)
            1 -> {
                val fileName = getCustomFontFileName()
                if (fileName.isNullOrEmpty()) {
                    context.getString(R.string.font_name_fallback)
                } else {
                    fileDisplayName(fileName)
                }
            }
            2 -> context.getString(R.string.font_name_default_v2)
            3 -> context.getString(R.string.font_family_niagara_pro)
            else -> {
                throw SwitchCaseException(getFontType())
            }
        }
    }

    /**
     * Display name and byte size read from a content URI; either value may come from a provider
     * that leaves them unset.
     */
    class FontFileInfo(
        val name: String?,
        val size: Long
    )

    /**
     * thin defaults to semiBold when not passed; light and thin are read directly by callers and
     * are not reached through resolve.
     */
    class FontSet(
        private val regular: Typeface?,
        private val medium: Typeface?,
        private val semiBold: Typeface?,
        private val bold: Typeface?,
        val light: Typeface?,
        val thin: Typeface? = semiBold
    ) {
        /**
         * Four cases: bold and italic give bold, bold alone gives semiBold, italic alone gives
         * medium, neither gives regular.
         */
        fun resolve(bold: Boolean, italic: Boolean): Typeface? {
            return if (bold) {
                if (italic) this.bold else this.semiBold
            } else {
                if (italic) this.medium else this.regular
            }
        }
    }

    /**
     * Builds the set for the current type; types other than 0, 1 and 3 get the Work Sans set used
     * for type 2.
     */
    private fun createFontSet(): FontSet {
        val type = getFontType()
        if (type == 1) {
            // Type 1 needs the unlock, a stored file name and a file that loads; if any of these
            // fails, the type 1 case ends here.
            if (settingsStore.getUnlockState().isUnlocked()) {
                val fileName = getCustomFontFileName()
                if (fileName != null) {
                    val typeface = loadTypefaceFromFile(File(fontsDir(), fileName))
                    val bold = Typeface.create(typeface, Typeface.BOLD)
                    if (typeface != null) {
                        // In hybrid mode, plain text uses Work Sans and every other weight uses
                        // the custom font; without it, every weight except bold is the custom
                        // font.
                        val regular = if (isHybridModeEnabled()) loadWorkSans() else typeface
                        return FontSet(regular, typeface, typeface, bold, typeface)
                    }
                }
            }
        }
        // A custom font that can't be loaded falls through to the bundled fonts
        if (type == 0) {
            val defaultTypeface = defaultTypeface()
            return FontSet(
                defaultTypeface,
                defaultTypeface,
                defaultTypeface,
                Typeface.create("sans-serif-medium", Typeface.NORMAL),
                Typeface.create("sans-serif-light", Typeface.NORMAL)
            )
        } else if (type == 3) {
            // Type 3 uses Work Sans only for regular text and Josefin Sans for the other weights,
            // with light and thin set explicitly.
            return FontSet(loadWorkSans(), loadJosefinSans(), loadJosefinSans(), loadJosefinSansBold(), loadJosefinSansRegular(), loadJosefinSansLight())
        } else {
            return FontSet(loadWorkSans(), loadWorkSansMedium(), loadJosefinSans(), loadJosefinSansBold(), loadWorkSans(), loadJosefinSansLight())
        }
    }

    /**
     * Fills the choice dialog: three fixed entries, then the current custom font if one is
     * selected, then one entry per loadable file.
     */
    private fun buildFontItems(
        builder: ChoiceDialog.Content.Builder,
        app: AppContainer,
        files: List<File>
    ) {
        builder.setTitle(R.string.pref_font)
        builder.addItem(FontTypeItem(0), R.string.font_name_system, typeface = defaultTypeface())
        val workSansString = context.getString(
            R.string.concatenation_colon,
            context.getString(R.string.font_primary_font),
            context.getString(R.string.font_name_work_sans)
        )
        builder.addItem(
            FontTypeItem(2),
            R.string.font_name_default_v2,
            subtitle = workSansString,
            typeface = loadWorkSansMedium()
        )
        val josefinString = context.getString(
            R.string.concatenation_colon,
            context.getString(R.string.font_primary_font),
            context.getString(R.string.font_name_josefin_sans)
        )
        builder.addItem(
            FontTypeItem(3),
            R.string.font_family_niagara_pro,
            subtitle = josefinString,
            typeface = loadJosefinSans()
        )

        // Keys are data classes, so FontTypeItem(1) compares equal to any other FontTypeItem(1);
        // the select listener below relies on that equality.
        val selected = FontTypeItem(getFontType())
        val customFileName = getCustomFontFileName()
        // A custom entry appears only when type 1 is active and its stored file is among the
        // listed files.
        val customFile = if (getFontType() == 1) {
            files.find { it.name == customFileName }
        } else {
            null
        }

        // The current file is removed so it is not shown twice; the rest are sorted by name only
        // in this case and otherwise keep listFiles order.
        val filteredFiles = if (customFile != null) {
            files.filter { it != customFile }.sortedBy { it.name }
        } else {
            files
        }

        if (customFile != null) {
            val hybridFontString = context.getString(
                R.string.concatenation_hybrid_font,
                context.getString(R.string.font_hybrid_mode),
                context.getString(if (isHybridModeEnabled()) R.string.state_enabled else R.string.state_disabled),
                context.getString(R.string.button_tap_to_change)
            )

            builder.addItem(
                FontTypeItem(1),
                title = getFontName(),
                subtitle = hybridFontString,
                typeface = fontSet.resolve(false, true)
            )
        }

        if (filteredFiles.isNotEmpty()) {
            for (fontFile in filteredFiles) {
                // Files that fail to load get no entry, so a broken file stays hidden but is not
                // deleted.
                val fileTypeface = loadTypefaceFromFile(fontFile)
                if (fileTypeface != null) {
                    builder.addItem(
                        FontFileItem(fontFile),
                        title = fileDisplayName(fontFile.name),
                        typeface = fileTypeface
                    ) {
                        if (fontFile.delete()) {
                            showReplaceDialog(app)
                        }
                    }
                }
            }
            builder.setHint(R.string.font_remove_hint)
        }

        builder.setSelectedKey(selected)
        // Tapping the custom entry that is already selected flips hybrid mode instead of saving
        // the type again; any other built-in entry saves its type and applies it.
        builder.setOnSelectListener(dismissOnSelect = true) { item ->
            when (item) {
                is FontFileItem -> finalizeFontFile(item.file)
                is FontTypeItem -> if (item.type == 1 && item == selected) {
                    setHybridMode(!isHybridModeEnabled())
                } else {
                    saveFontType(item.type)
                    applyFontChange()
                }
            }
        }
        builder.addButton(R.string.font_add_custom_font) { showAddFontDialog(app) }
    }

    /**
     * Claims every result with the pick request code, including a cancelled one, so no other
     * listener handles it; other request codes return false.
     */
    override fun onActivityResult(activity: Activity, code: Int, resultCode: Int, extra: Intent?): Boolean {
        if (code != REQUEST_CODE_PICK_FONT) {
            return false
        }
        if (resultCode != Activity.RESULT_OK) {
            return true
        }

        val dataUri = extra?.data
        val success = dataUri != null && importFontFromUri(dataUri)
        if (success) {
            // Success already ran applyFontChange through finalizeFontFile, so listeners are told
            // a second time here.
            fontListener.fontSetChanged().onFontChanged()
        } else {
            Toast.makeText(activity, R.string.error_font_invalid, Toast.LENGTH_SHORT).show()
        }
        return true
    }

    /**
     * Permission results are never claimed.
     */
    override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean {
        return false
    }

    /**
     * The directory may not exist yet; writeFontFile creates it, and listFiles returns null on it
     * until then.
     */
    private fun fontsDir(): File {
        return File(context.filesDir, "fonts")
    }

    /**
     * A stored type 1 reads as the default (2) while locked, so every caller sees a built-in type;
     * the stored value stays unchanged.
     */
    private fun getFontType(): Int {
        val defaultType = SimilarLettersSetting.FONT_TYPE.getDefaultValue()
        val type = preferences.getInt("dralalio.launcher.key.FONT_TYPE", defaultType)
        if (type == 1) {
            if (!settingsStore.getUnlockState().isUnlocked()) {
                return defaultType
            }
        }
        return type
    }

    /**
     * Type 1 can be stored only while unlocked; other values are stored without a range check.
     */
    private fun saveFontType(type: Int) {
        if (type == 1 && !settingsStore.getUnlockState().isUnlocked()) {
            throw IllegalArgumentException("Failed requirement.")
        }
        val commit = shouldCommitSynchronously()
        val builder = preferences.edit()
        builder.putInt("dralalio.launcher.key.FONT_TYPE", type)
        if (commit) builder.commit() else builder.apply()
    }

    private fun getCustomFontFileName(): String? {
        return preferences.getString("dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", null)
    }

    /**
     * Hybrid mode is on unless it has been turned off.
     */
    private fun isHybridModeEnabled(): Boolean {
        return preferences.getBoolean("dralalio.launcher.key.CUSTOM_FONT_USE_HYBRID_MODE", true)
    }

    /**
     * Applies the change at once, so the current set is rebuilt with the new regular face.
     */
    private fun setHybridMode(enabled: Boolean) {
        val commit = shouldCommitSynchronously()
        val builder = preferences.edit()
        builder.putBoolean("dralalio.launcher.key.CUSTOM_FONT_USE_HYBRID_MODE", enabled)
        if (commit) builder.commit() else builder.apply()
        applyFontChange()
    }

    // Deletes the currently selected custom font if it is larger than 1 MB
    private fun deleteOversizedFont(): Boolean {
        // Returns true when no font is selected or the file is missing or small, so only a failed
        // delete stops the import.
        val fileName = getCustomFontFileName()
        if (fileName != null) {
            val file = File(fontsDir(), fileName)
            if (file.exists() && file.length() > 1000000L) {
                return file.delete()
            }
        }
        return true
    }

    // Removes the least recently used fonts until at most 9 others remain and all fit into 4 MB
    private fun trimFontCache(target: File): Boolean {
        if (!deleteOversizedFont()) {
            return false
        }
        // The oversized check above may have deleted the target itself, if it has the stored name;
        // then the import fails.
        if (!target.exists()) {
            return false
        }

        val targetSize = target.length()
        while (true) {
            val allFiles = fontsDir().listFiles()
            // The list is read again on every pass so that deleted files drop out.
            val otherFiles = allFiles?.asIterable()?.filter { it != target }

            if (otherFiles == null || otherFiles.isEmpty()) {
                return true
            }

            val totalOtherSize = otherFiles.sumOf { it.length() }

            if (otherFiles.size <= 9 && totalOtherSize + targetSize <= 4000000L) {
                return true
            }

            val deleted = try {
                // Age is lastModified, which finalizeFontFile refreshes when a font is chosen, so
                // the least recently chosen file goes first.
                val oldest = otherFiles.minByOrNull { it.lastModified() }
                oldest?.delete() == true
            } catch (ignored: SecurityException) {
                false
            }

            // If a file cannot be removed the limits can never be met, so the new file is deleted
            // to keep the directory within bounds.
            if (!deleted) {
                target.delete()
                return false
            }
        }
    }

    /**
     * Any exception from copying or checking, including the unlock check, is reported and turned
     * into false.
     */
    private fun copyFontStream(stream: InputStream, name: String): Boolean {
        return try {
            writeFontFile(stream, name)
        } catch (e: Exception) {
            e.reportError()
            false
        }
    }

    /**
     * Requires a file directly inside the fonts directory and the unlock; either failure throws
     * IllegalArgumentException.
     */
    private fun finalizeFontFile(fontFile: File) {
        if (fontFile.parentFile != fontsDir()) {
            throw IllegalArgumentException("Failed requirement.")
        }
        if (!settingsStore.getUnlockState().isUnlocked()) {
            throw IllegalArgumentException("Failed requirement.")
        }
        try {
            // Touching the file marks it as the newest for trimFontCache's eviction order; a
            // failure here is logged and the choice goes ahead.
            fontFile.setLastModified(System.currentTimeMillis())
        } catch (e: Exception) {
            ErrorLog.log(e)
        }
        // The name must be stored before the type, since createFontSet reads both once
        // applyFontChange runs.
        saveCustomFontName(fontFile.name)
        saveFontType(1)
        applyFontChange()
    }

    @Throws(IOException::class)
    private fun writeFontFile(source: InputStream, targetName: String): Boolean {
        if (!settingsStore.getUnlockState().isUnlocked()) {
            throw IllegalArgumentException("Failed requirement.")
        }
        fontsDir().mkdir()
        // Only the last path segment of the given name is used, so a name with slashes still lands
        // directly in the fonts directory; a file with the same name is overwritten.
        val fontFile = File(fontsDir(), File(targetName).name)
        // Both streams are closed when the copy ends, even if it throws.
        source.use { inputStream ->
            fontFile.outputStream().use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
        // A copy that does not load as a font is deleted and reported as a failed import.
        if (loadTypefaceFromFile(fontFile) == null) {
            fontFile.delete()
            return false
        }
        if (!trimFontCache(fontFile)) {
            return false
        }
        finalizeFontFile(fontFile)
        return true
    }

    /**
     * Fails when the URI has no readable metadata, a name is missing or the size exceeds 8,000,000
     * bytes.
     */
    private fun importFontFromUri(uri: Uri): Boolean {
        val info = queryFontFileInfo(uri) ?: return false
        if (info.size > 8000000L) {
            return false
        }
        val inputStream = context.contentResolver.openInputStream(uri) ?: return false
        val fileName = info.name
        if (fileName == null) {
            return false
        }
        return copyFontStream(inputStream, fileName)
    }

    private fun queryFontFileInfo(uri: Uri): FontFileInfo? {
        return try {
            // Only the first row is read; an empty cursor gives null.
            val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null
            cursor.use {
                if (it.moveToFirst()) {
                    val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                    FontFileInfo(it.getString(nameIndex), it.getLong(sizeIndex))
                } else {
                    null
                }
            }
        } catch (ignored: SecurityException) {
            null
        } catch (e: Exception) {
            e.reportError()
            null
        }
    }

    /**
     * A result identical to Typeface.DEFAULT is treated as a failed load, as is a RuntimeException
     * while loading.
     */
    private fun loadTypefaceFromFile(file: File): Typeface? {
        if (!file.exists()) {
            return null
        }
        return try {
            val loaded = Typeface.createFromFile(file)
            if (loaded === Typeface.DEFAULT) {
                null
            } else {
                loaded
            }
        } catch (ignored: RuntimeException) {
            null
        }
    }

    private fun saveCustomFontName(fileName: String) {
        val commit = shouldCommitSynchronously()
        val builder = preferences.edit()
        builder.putString("dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", fileName)
        if (commit) builder.commit() else builder.apply()
    }

    /**
     * On the main thread outside debug builds, writes use commit; otherwise apply.
     */
    private fun shouldCommitSynchronously(): Boolean {
        return AppUtils.isMainThread && !AppUtils.isDebug
    }

    /**
     * On the main thread outside debug builds, RankingInfo is notified (its listener rebuilds
     * fontSet) before listeners are told. Otherwise fontSet is rebuilt here and listeners are told.
     */
    private fun applyFontChange() {
        if (shouldCommitSynchronously()) {
            RankingInfo.notifyChanged(context)
            fontListener.fontSetChanged().onFontChanged()
            return
        }
        refreshFontSet()
        fontListener.fontSetChanged().onFontChanged()
    }

    // Moves the single font file of older versions into the fonts directory
    private fun migrateLegacyFont() {
        // Runs only while the legacy name key is present; the key is removed at the end in every
        // case, so later starts skip this.
        if (!preferences.contains("dralalio.launcher.key.CUSTOM_FONT_NAME")) {
            return
        }
        val legacyFile = File(context.filesDir, "launcher_font.ttf")
        val legacyName = preferences.getString("dralalio.launcher.key.CUSTOM_FONT_NAME", null) ?: "customFont"
        val targetName = "$legacyName.ttf"
        val targetFile = File(fontsDir(), targetName)
        try {
            if (legacyFile.exists()) {
                // Kotlin's copyTo creates the fonts directory if needed and throws if the target
                // already exists, which the catch below absorbs.
                legacyFile.copyTo(targetFile)
                legacyFile.delete()
                val builder = preferences.edit()
                builder.putString("dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", targetName)
                saveFontType(1)
                builder.apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Removing the key even after a failed copy means migration is tried once only.
        val builder = preferences.edit()
        builder.remove("dralalio.launcher.key.CUSTOM_FONT_NAME")
        builder.apply()
    }

    private fun refreshFontSet() {
        fontSet = createFontSet()
    }

    private fun defaultTypeface(): Typeface {
        return Typeface.DEFAULT
    }

    private fun loadWorkSans(): Typeface? {
        return FontResources.getFont(context, R.font.work_sans)
    }

    private fun loadWorkSansMedium(): Typeface? {
        return FontResources.getFont(context, R.font.work_sans_medium)
    }

    private fun loadJosefinSans(): Typeface? {
        return FontResources.getFont(context, R.font.josefin_sans)
    }

    private fun loadJosefinSansBold(): Typeface? {
        return FontResources.getFont(context, R.font.josefin_sans_bold)
    }

    private fun loadJosefinSansLight(): Typeface? {
        return FontResources.getFont(context, R.font.josefin_sans_light)
    }

    private fun loadJosefinSansRegular(): Typeface? {
        return FontResources.getFont(context, R.font.josefin_sans_regular)
    }

    /**
     * Example: "My Font.ttf" becomes "My Font" before formatting; a null or blank name gives an
     * empty string.
     */
    private fun fileDisplayName(fileName: String?): String {
        if (fileName.isNullOrBlank()) {
            return ""
        }
        return NameFormatter.format(stripExtension(fileName), true).toString()
    }

    private fun stripExtension(fileName: String): String {
        // Cuts at the last dot only, so "a.b.ttf" gives "a.b"; a name with no dot is returned
        // unchanged.
        return fileName.substringBeforeLast(".")
    }

    private fun showReplaceDialog(app: AppContainer) {
        // Reopens the choice dialog so the list reflects the deleted file.
        app.context().withActivity { importFont(app) }
    }

    private fun showAddFontDialog(app: AppContainer) {
        // Any MIME type is allowed; whether the file is a font is checked only after it is copied,
        // in writeFontFile.
        app.context().withActivity { activity ->
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
            activity.startActivityForResult(intent, REQUEST_CODE_PICK_FONT)
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to pick out the font picker's result.
         */
        private const val REQUEST_CODE_PICK_FONT = 5404
    }

    /**
     * Inner class, so it reads this manager's context and fonts directory.
     */
    inner class NiagaraFontSetup {
        /** The header is typed in the Niagara Pro font. */
        val niagaraProTypeface: Typeface?
            get() = loadJosefinSans()

        /** The fonts the header cycles through: the built-in choices, then the imported files. */
        fun loadFontChoices(): List<FontChoice> {
            val choices = mutableListOf(
                FontChoice(FontTypeItem(0), context.getString(R.string.font_name_system)),
                FontChoice(FontTypeItem(2), context.getString(R.string.font_name_default_v2)),
                FontChoice(FontTypeItem(3), context.getString(R.string.font_family_niagara_pro))
            )
            // Every file in the directory is listed, sorted by name, with no check that it loads;
            // a missing directory adds nothing.
            fontsDir().listFiles()?.sortedBy { it.name }?.forEach {
                choices += FontChoice(FontFileItem(it), fileDisplayName(it.name))
            }
            return choices
        }

        inner class HeaderAnimation() : (LauncherDialogFragment, View) -> Unit {

            /**
             * Starts hidden, then repeats forever in the dialog's coroutine scope: wait, fade in,
             * type a label, hold it, animate out, clear.
             */
            override fun invoke(dialog: LauncherDialogFragment, view: View) {
                val headerView = view.findViewById<TextView>(R.id.header_text_view)

                val interpolator = ViewUtils.interpolator()
                headerView.typeface = niagaraProTypeface
                headerView.alpha = 0f

                // Cycles through the labels in the header, typing each one out character by character
                dialog.launch {
                    val labels = mutableListOf<String>()
                    labels += dialog.resources.getString(R.string.app_name_untranslated)
                    // The directory is read on the IO dispatcher; the labels are fixed once the
                    // loop starts.
                    withContext(Dispatchers.IO) { loadFontChoices() }.forEach { sel ->
                        labels += sel.label
                    }

                    var index = 0
                    while (true) {
                        delay(600)
                        ViewUtils.fadeIn(headerView, 300L)

                        // Labels cycle in order: the app name first, then each font choice, back
                        // to the app name after the last.
                        val label = labels[index++ % labels.size]
                        // Runs label.length + 1 steps, so the last step shows the whole label; a
                        // 4-character label gives t = 0, 0.25, 0.5, 0.75, 1.
                        for (i in 0..label.length) {
                            val t = i.toFloat() / label.length
                            // Each step waits 60 ms scaled by the interpolator at t, so the pace
                            // follows the interpolator's curve over the label.
                            delay((60 * interpolator.getInterpolation(t)).toLong())
                            var s = label.substring(0, i)
                            // Every step but the last appends "l" after the typed part; the last
                            // step shows the label alone.
                            if (i != label.length) {
                                s += "l"
                            }
                            headerView.text = s
                        }

                        delay(1200)
                        // Waits for the exit animation to end before clearing, so the text stays
                        // visible while it runs.
                        ViewUtils.animate(headerView).awaitEnd()
                        headerView.text = ""
                    }
                }
            }
        }
    }
}

/** A font choice by FONT_TYPE value. */
data class FontTypeItem(val type: Int)

/** A font choice by imported file. */
data class FontFileItem(val file: File)

/** A font choice and its display name. */
class FontChoice(val key: Any, val label: String)

/** The FONT_TYPE setting: its key and default, the bundled default font set (type 2). */
object FontTypeSetting {
    /**
     * The preference key FontManager uses for the stored font type.
     */
    const val key = "dralalio.launcher.key.FONT_TYPE"

    /**
     * Type 2 is the bundled Work Sans set; getFontType also falls back to it when a stored type 1
     * is locked.
     */
    fun getDefaultValue(): Int = 2
}

/** FontManager reads the FONT_TYPE setting beside the other settings objects. */
val SimilarLettersSetting.FONT_TYPE: FontTypeSetting
    get() = FontTypeSetting

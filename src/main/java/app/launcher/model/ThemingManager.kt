/*
 * Keeps the launcher's theme in step with user choices and the current wallpaper. Preferences hold
 * the background mode, the text mode, the black-theme flag and flags derived from the wallpaper.
 * applyNightMode and updateDarkText turn these into the process-wide AppCompat night mode and the
 * isDarkText flag, and the theme resource getters build on both. Wallpaper color extraction stores
 * fresh results, reapplies whichever setting changed, notifies the app theme state and pushes the
 * palette to wallpaperColorsLiveData. Two choice dialogs edit the modes, and the remaining methods
 * drive WallpaperManager for the picker, offsets, taps and size hints.
 */
package app.launcher.model

import android.app.Activity
import android.app.Application
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.IBinder
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import common.Logger
import dralalio.launcher.R
import dralalio.launcher.core.Disposable
import dralalio.launcher.core.ItemModel
import dralalio.launcher.dialog.ChoiceDialog
import dralalio.launcher.util.DeviceFlags
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

@Suppress("unused", "BlockingMethodInNonBlockingContext")
open class ThemingManager(val itemModel: ItemModel) : Disposable {

    companion object {

        /**
         * Returns a rectangle anchored at 0,0 that spans the display's reported width and height,
         * used as the wallpaper intent's source bounds.
         */
        private fun getScreenRect(activity: Activity): Rect {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            return Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
        }

        /**
         * Reads the resolved configuration of the given context, so the answer reflects the night
         * mode actually applied to it. An Application context fails the require with
         * IllegalArgumentException.
         */
        fun isNightMode(context: Context): Boolean {
            require(context !is Application)
            return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        }

        /**
         * Whether the app shows a dark background: the night mode set by applyNightMode, or the
         * system's when it follows the system. Any context works.
         */
        fun isDarkBackground(context: Context): Boolean = when (AppCompatDelegate.getDefaultNightMode()) {
            // An explicit AppCompat choice wins over the system. The remaining modes, such as
            // follow-system, fall back to the configuration's night bit.
            AppCompatDelegate.MODE_NIGHT_YES -> true
            AppCompatDelegate.MODE_NIGHT_NO -> false
            else -> context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        }

        /**
         * Picks the ExtendedThemingManager subclass only when the device flag allows extended
         * theming; otherwise it uses this base class.
         */
        fun createThemingManager(itemModel: ItemModel): ThemingManager {
            return if (DeviceFlags.isExtendedThemingSupported) ExtendedThemingManager(itemModel)
            else ThemingManager(itemModel)
        }
    }

    private val context = itemModel.context
    private val preferences = itemModel.preferences
    /**
     * Starts from the palette stored by an earlier extraction, so colors are available before any
     * new extraction runs. The value may be null.
     */
    private var wallpaperColors: WallpaperPalette? = WallpaperPalette.fromPreferences(context, preferences)
    /**
     * Seeded with the same object as wallpaperColors, which is what onWallpaperColorsChanged
     * checks to decide whether the live data still mirrors the stored colors.
     */
    val wallpaperColorsLiveData = MutableLiveData(wallpaperColors)
    private var useBlackAsDark = preferences.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false)
    val wallpaperManager: WallpaperManager = WallpaperManager.getInstance(context)
    /**
     * Only updateDarkText writes this. Readers include homeThemeRes, darkTextSummary and the dark
     * text dialog.
     */
    var isDarkText = false
        private set

    /**
     * This block must stay below the isDarkText initializer. Kotlin runs initializers in textual
     * order, so an earlier init would have its updateDarkText result reset to false.
     */
    init {
        itemModel.registerDisposable(this)
        applyNightMode()
        updateDarkText()
    }

    protected open fun onRelease() {
    }

    /**
     * The mode getters below have no backing field and reread preferences on every access, so they
     * always reflect the latest edit.
     */
    private val darkTextMode: Int
        get() = preferences.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0)

    private val darkBackgroundMode: Int
        get() = preferences.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0)

    private val isWallpaperDarkBackground: Boolean
        get() = preferences.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", false)

    private val isWallpaperDarkText: Boolean
        get() = preferences.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", false)

    /**
     * The WallpaperManager permission query is made only on devices whose flag requires it.
     * Elsewhere setting a wallpaper is treated as allowed.
     */
    private val isWallpaperSetAllowed: Boolean
        get() = if (DeviceFlags.isWallpaperPermissionRequired) wallpaperManager.isSetWallpaperAllowed else true

    private fun applyNightMode() {
        val darkMode = darkBackgroundMode
        // Background modes: 0 automatic, 1 light, 2 dark, 3 hybrid
        val nightMode = when (darkMode) {
            // Automatic and hybrid share one rule. Automatic follows the system when the system
            // supports dark mode. Otherwise, like hybrid, it goes dark only if the wallpaper was
            // judged dark. For example, mode 3 with a dark wallpaper gives MODE_NIGHT_YES, and
            // with a light one it gives follow-system or NO.
            0, 3 -> {
                if (
                    (DeviceFlags.isSystemDarkSupported && darkMode != 3) ||
                    !isWallpaperDarkBackground
                ) if (DeviceFlags.isFollowSystemSupported) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_NO
                else AppCompatDelegate.MODE_NIGHT_YES
            }
            1 -> AppCompatDelegate.MODE_NIGHT_NO
            2 -> AppCompatDelegate.MODE_NIGHT_YES
            else -> throw SwitchCaseException(darkMode)
        }
        // This sets the default for the whole process, so every AppCompat activity picks it up.
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }

    /**
     * The mode parameter lets the dialog apply a new choice before it is saved; by default it uses
     * the stored mode. Automatic (0) copies the flag last derived from the wallpaper.
     */
    private fun updateDarkText(darkTextMode: Int = this.darkTextMode) {
        isDarkText = when (darkTextMode) {
            0 -> isWallpaperDarkText
            1 -> false
            2 -> true
            else -> throw SwitchCaseException(darkTextMode)
        }
    }

    open fun refreshTheme() {
        // Here a refresh means re-extracting with autoChoose false. Results arrive through the
        // callback in extractWallpaperColors.
        extractWallpaperColors(false)
    }

    /**
     * Returns the stored palette, which can differ from wallpaperColorsLiveData.value after
     * handleWallpaperColors has published other colors.
     */
    fun getWallpaperColors() = wallpaperColors

    /** Plate colour for icons drawn in the theme: the wallpaper's main colour, else the default. */
    val selectedColor: Int
        get() = wallpaperColors?.primary ?: context.getColor(R.color.theming_selected_color)

    private fun onWallpaperColorsChanged(colors: WallpaperPalette?) {
        // Only follow the new colors if the live data still shows the previous ones
        val isShowingCurrentColors = wallpaperColorsLiveData.value == wallpaperColors
        // The stored palette is always replaced, even when the live data is left showing something
        // else.
        wallpaperColors = colors
        if (isShowingCurrentColors) handleWallpaperColors(colors)
    }

    fun handleWallpaperColors(colors: WallpaperPalette?) {
        // Assigning only when the value differs avoids waking observers for an equal palette. This
        // uses LiveData's value setter, so it must run on the main thread.
        if (colors != wallpaperColorsLiveData.value) wallpaperColorsLiveData.value = colors
    }

    val settingsThemeRes: Int
        get() = if (useBlackAsDark) R.style.SettingsTheme_Black else R.style.SettingsTheme

    val detailsThemeRes: Int
        get() = if (useBlackAsDark) R.style.DetailsTheme_Black else R.style.DetailsTheme

    /**
     * @return Home theme according to text color and black background.
     */
    val homeThemeRes: Int
        get() = when {
            // There are four styles for the two flags. For example, black-as-dark with dark text
            // selects the DarkText_Black variant.
            useBlackAsDark -> {
                if (isDarkText) R.style.BaseHomeTheme_Extras_Colors_DarkText_Black
                else R.style.BaseHomeTheme_Extras_Colors_Black
            }
            else -> {
                if (isDarkText) R.style.BaseHomeTheme_Extras_Colors_DarkText
                else R.style.BaseHomeTheme_Extras_Colors
            }
        }

    fun showBackgroundColorDialog(
        reference: WeakReference<out Activity>,
    ) {
        // The mode is captured when the dialog opens. The callback compares the user's choice
        // against this snapshot, not against the live preference.
        val darkBackgroundMode = darkBackgroundMode

        val dialog = ChoiceDialog<Int>(itemModel) {
            setTitle(R.string.pref_background_color_mode)
            addChoice(
                0,
                label = getBackgroundColorLabel(0)
            )
            // Hybrid is offered only when the system supports dark mode, because automatic already
            // covers the wallpaper-only behaviour on other devices.
            if (DeviceFlags.isSystemDarkSupported) {
                addChoice(3, R.string.background_color_hybrid)
            }
            addChoice(
                2,
                label = getBackgroundColorLabel(2)
            )
            addChoice(
                1,
                label = getBackgroundColorLabel(1)
            )
            checkedItem = darkBackgroundMode
            // -1 marks the black theme toggle, not a background mode
            addToggle(
                -1,
                R.string.pref_use_black_as_dark_theme,
                summaryRes = R.string.pref_use_black_as_dark_theme_summary
            )
            // When black-as-dark is on, the toggle's id is assigned as the checked item right
            // after the mode was assigned.
            if (useBlackAsDark) checkedItem = -1
            setResultsCallback { value ->
                val useBlackAsDarkTheme = value.contains(-1)
                if (useBlackAsDarkTheme != this@ThemingManager.useBlackAsDark) {
                    saveUseBlackAsDark(useBlackAsDarkTheme)
                    // The activity is reached through a weak reference. If it is gone, the flag is
                    // still saved but nothing is recreated. Recreation happens only in night mode,
                    // where the black variant is visible.
                    reference.get()?.let { activity ->
                        if (isNightMode(activity)) {
                            itemModel.appState
                                .themeState
                                .notifyChanged()
                            activity.recreate()
                        }
                    }
                }
                // This assumes one background mode is always selected; a result holding only -1
                // would throw NoSuchElementException.
                val mode = value.first { it != -1 }
                if (darkBackgroundMode != mode) {
                    preferences.edit {
                        putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", mode)
                    }
                    // The preference is written first, because applyNightMode reads
                    // darkBackgroundMode from preferences.
                    applyNightMode()
                }
            }
        }
        itemModel.dialogManager
            .showDialog(dialog)
    }

    private fun getBackgroundColorLabel(mode: Int): CharSequence {
        return context.getText(
            when (mode) {
                // The label for automatic mode depends on device support: "system" when the system
                // has dark mode, "hybrid" when follow-system exists without it, and "automatic"
                // otherwise.
                0 -> {
                    if (DeviceFlags.isSystemDarkSupported) R.string.background_color_system
                    else if (DeviceFlags.isFollowSystemSupported) R.string.background_color_hybrid
                    else R.string.background_color_automatic
                }
                3 -> R.string.background_color_hybrid
                1 -> R.string.background_color_light
                2 -> R.string.background_color_dark
                else -> throw SwitchCaseException(mode)
            }
        )
    }

    /**
     * For example, the dark mode with black-as-dark on joins the dark label and the black theme
     * label through the concatenation_dot format. Otherwise only the mode label is returned.
     */
    fun getBackgroundSummary(): CharSequence {
        val backgroundColor = getBackgroundColorLabel(darkBackgroundMode)
        return if (useBlackAsDark) context.getString(
            R.string.concatenation_dot,
            backgroundColor,
            context.getText(R.string.pref_use_black_as_dark_theme)
        )
        else backgroundColor
    }

    private fun saveUseBlackAsDark(value: Boolean) {
        // The field is updated before the preference so theme getters used during a following
        // recreate see the new value.
        useBlackAsDark = value
        preferences.edit {
            putBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", value)
        }
    }

    private fun getTextColorLabel(mode: Int): CharSequence {
        return context.getText(
            when (mode) {
                0 -> R.string.text_color_automatic
                1 -> R.string.text_color_light
                2 -> R.string.text_color_dark
                else -> throw SwitchCaseException(mode)
            }
        )
    }

    fun showDarkTextDialog() {
        val darkTextMode = darkTextMode
        val dialog = ChoiceDialog<Int>(itemModel) {
            setTitle(R.string.pref_on_wallpaper_color_mode)
            listOf(0, 1, 2).forEach { mode ->
                addChoice(mode, label = getTextColorLabel(mode))
            }
            checkedItem = darkTextMode
            setResultsCallback {
                // The text dialog is single choice, so any other result size fails the require.
                require(it.size == 1)
                // The old effective value is kept so the theme is refreshed only when the visible
                // text color actually flips. For example, going from automatic with a dark
                // wallpaper to dark keeps isDarkText true, so the mode is saved without any
                // notification.
                val isDarkText = isDarkText
                val mode = it.single()
                if (darkTextMode != mode) {
                    // This is applied from the chosen mode directly, since the preference is
                    // written after it.
                    updateDarkText(mode)
                    preferences.edit {
                        putInt("dralalio.launcher.key.DARK_TEXT_MODE", mode)
                    }
                    val refreshTheme = isDarkText != this@ThemingManager.isDarkText
                    if (refreshTheme) {
                        itemModel.appState
                            .themeState
                            .notifyChanged()
                    }
                }
            }
        }
        itemModel.dialogManager
            .showDialog(dialog)
    }

    val darkTextSummary: CharSequence
        get() {
            val mode = darkTextMode
            val modeLabel = getTextColorLabel(mode)
            // In automatic mode the summary adds the color currently resolved from the wallpaper,
            // for example the automatic label joined with the dark label.
            return if (mode == 0) context.getString(
                R.string.concatenation_dot,
                modeLabel,
                context.getString(
                    if (isDarkText) R.string.text_color_dark else R.string.text_color_light
                )
            ) else modeLabel
        }

    fun openWallpaperPicker(activity: Activity) {
        // If setting wallpapers is not allowed, the user is told so and no intent is sent.
        if (!isWallpaperSetAllowed) {
            UserFeedback.showWallpaperNotAllowed(context)
            return
        }
        // The offset extra is 1 when DrawableUtils asks for an offset wallpaper, and 0 otherwise.
        val wallpaperIntent = Intent(Intent.ACTION_SET_WALLPAPER)
            .putExtra(
                "com.android.launcher3.WALLPAPER_OFFSET",
                if (DrawableUtils.shouldOffsetWallpaper()) 1 else 0
            )
        val pickerPackage = context.getString(R.string.wallpaper_picker_package)
        // The configured picker package is targeted only when it is non-empty and installed;
        // otherwise any handler of the action may respond.
        if (!TextUtils.isEmpty(pickerPackage) &&
            PackageUtils.isPackageInstalled(context.packageManager, pickerPackage)
        ) {
            wallpaperIntent.`package` = pickerPackage
        }
        wallpaperIntent.setSourceBounds(getScreenRect(activity))
        val options = ActivityOptionsCompat.makeCustomAnimation(
            context,
            R.anim.slide_in_bottom,
            R.anim.slide_out_top
        ).toBundle()
        try {
            // The start goes through the model's context rather than the activity, so
            // FLAG_ACTIVITY_NEW_TASK is needed to launch from a non-activity context.
            context.startActivity(
                wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                options
            )
        } catch (e: ActivityNotFoundException) {
            // This fallback drops the package restriction and wraps the intent in a chooser. The
            // same animation options are reused.
            try {
                wallpaperIntent.`package` = null
                context.startActivity(
                    Intent.createChooser(
                        wallpaperIntent,
                        context.getString(R.string.pref_wallpapers)
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    options
                )
            } catch (e: ActivityNotFoundException) {
                // If neither attempt finds an activity, the user gets feedback and a warning is
                // logged; no exception escapes.
                UserFeedback.showNoActivityFound(context)
                Logger.w(
                    "No activity found to handle %s",
                    wallpaperIntent.toString()
                )
            }
        }
    }

    fun offsetWallpaper(windowToken: IBinder) {
        try {
            // Centers the wallpaper horizontally; failures are ignored
            wallpaperManager.setWallpaperOffsets(windowToken, .5f, .0f)
        } catch (ignore: Exception) {
        }
    }

    fun sendWallpaperTap(
        token: IBinder,
        point: Point,
    ) {
        // Forwards a tap at the given window coordinates to the wallpaper as COMMAND_TAP, with z 0
        // and no extras. The token must belong to an attached window.
        wallpaperManager.sendWallpaperCommand(
            token,
            WallpaperManager.COMMAND_TAP,
            point.x,
            point.y,
            0,
            null
        )
    }

    fun extractWallpaperColors(autoChoose: Boolean) {
        // The extractor calls the lambda with a Result that carries the wallpaper id, palette and
        // the two darkness flags.
        WallpaperColorExtractor(
            itemModel,
            wallpaperManager,
            autoChoose
        ) { colors: WallpaperColorExtractor.Result ->
            val darkBackgroundChanged = isWallpaperDarkBackground != colors.isDarkBackground
            val darkTextChanged = isWallpaperDarkText != colors.isDarkText
            // All results go into one edit. The KTX edit applies asynchronously to disk but
            // updates the in-memory values at once, so the applyNightMode and updateDarkText calls
            // below read the new flags.
            preferences.edit {
                putInt("dralalio.launcher.key.WALLPAPER_ID", colors.wallpaperId)
                colors.palette.writeTo(this)
                // Each flag is written only when it changed, and the same change decides which
                // reapply steps run below.
                if (darkBackgroundChanged) putBoolean(
                    "dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND",
                    colors.isDarkBackground
                )
                if (darkTextChanged) putBoolean(
                    "dralalio.launcher.key.WALLPAPER_DARK_TEXT",
                    colors.isDarkText
                )
            }
            // A changed background flag only matters for automatic and hybrid modes, but
            // applyNightMode recomputes for every mode.
            if (darkBackgroundChanged) applyNightMode()
            if (darkTextChanged) {
                updateDarkText()
                // The theme state is notified only for a text flip; a background change acts
                // through the global night mode instead.
                itemModel.appState
                    .themeState
                    .notifyChanged()
            }

            // The palette is published last, after the theme flags are consistent.
            onWallpaperColorsChanged(colors.palette)
        }
    }

    fun suggestWallpaperDimensions() {
        // The display query and size hint run on the IO dispatcher within the item model's
        // coroutine scope.
        itemModel.launch(Dispatchers.IO) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val desired = Point()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealSize(desired)
            try {
                wallpaperManager.suggestDesiredDimensions(desired.x, desired.y)
            } catch (e: Exception) {
                // A failure is reported and swallowed, so a rejected size hint does not cancel the
                // coroutine scope.
                UserFeedback.reportException(e)
            }
        }
    }

    override fun dispose() {
        // Reached through registerDisposable in init. The base onRelease does nothing; subclasses
        // hook their cleanup here.
        onRelease()
    }
}

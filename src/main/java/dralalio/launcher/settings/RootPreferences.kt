/*
 * Builds the root settings page and keeps its summaries current. buildItem assembles the theming,
 * looks, home and weather categories plus a link to the community page, keeping the five screens
 * whose summaries change in fields. updateSummaries refreshes those fields whenever a preference
 * changes or the theme state notifies. Until buildItem runs, the fields are null and refreshes do
 * nothing. onDestroy removes the theme listener registered at construction.
 */
package dralalio.launcher.settings

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import app.launcher.model.CommunityPreferences
import app.launcher.model.PreferenceController
import common.PreferenceItem
import common.PreferenceList
import common.PreferenceScreen
import common.PreferenceSwitch
import common.SettingsItem
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.dialog.DialogRequest
import dralalio.launcher.icon.IconPackDialog
import dralalio.launcher.icon.IconPackList
import java.lang.ref.WeakReference

/**
 * The first settings page: theming, icons, font and weather entries opening their dialogs, the
 * home switches, and the community page.
 */
class RootPreferences(container: AppContainer) : PreferenceController(container, KEY) {

    /**
     * Child controller for the community page; it is listed in getChildren and builds its own item
     * inside buildItem.
     */
    private val community = CommunityPreferences(container)
    /**
     * Screens whose summaries change, kept so refreshes can reach them; each stays null until
     * buildItem assigns it.
     */
    private var background: PreferenceScreen? = null
    private var textColor: PreferenceScreen? = null
    private var iconShape: PreferenceScreen? = null
    private var font: PreferenceScreen? = null
    private var weatherLocation: PreferenceScreen? = null

    override fun getChildren(): List<PreferenceController> = listOf(community)

    /**
     * Summaries are built again on theme notices too: a wallpaper change works out the text colour
     * after its edit, so the preference listener alone would show the old one.
     */
    private val themeChanged = Runnable { onSharedPreferenceChanged(prefs, null) }

    init {
        // Removed again in onDestroy; without that the theme state would keep holding this
        // controller's listener.
        container.appState.themeState.addListener(themeChanged)
    }

    override fun buildItem(listener: PreferenceItem.PreferenceItemListener): PreferenceItem {
        val app = getOwner()
        val themes = app.themes
        listener.setTitle(R.string.settings_title)

        val theming = PreferenceItem.PreferenceItemListener(listener, KEY_THEMING).apply { setTitle(R.string.settings_category_theming) }
        // The background dialog gets the hosting Activity only through a weak reference.
        background = screen(KEY_BACKGROUND, R.string.pref_background_color_mode) { view ->
            themes.showBackgroundColorDialog(WeakReference(activityOf(view)))
        }.also(theming::buildItem)
        textColor = screen(KEY_TEXT_COLOR, R.string.pref_on_wallpaper_color_mode) { themes.showDarkTextDialog() }
            .also(theming::buildItem)
        // The wallpaper screen shows no summary, so it is not kept in a field.
        theming.buildItem(screen(KEY_WALLPAPER, R.string.pref_wallpapers) { view -> themes.openWallpaperPicker(activityOf(view)) })
        listener.buildItem(theming.build())

        val looks = PreferenceItem.PreferenceItemListener(listener, KEY_LOOKS).apply { setTitle(R.string.settings_category_looks) }
        iconShape = screen(KEY_ICON_SHAPE, R.string.icon_shape) { app.getIconManager().showIconShapeDialog(app) }
            .also(looks::buildItem)
        looks.buildItem(screen(KEY_ICON_PACK, R.string.settings_icon_pack) {
            // The icon pack list is loaded inside the request lambda, so it is built only when the
            // dialog manager calls the request.
            app.dialogManager.show(DialogRequest { _, host ->
                IconPackDialog(host, IconPackList.load(context, app.getIconManager(), null), R.string.dialog_button_get_more_icon_packs)
            })
        })
        font = screen(KEY_FONT, R.string.pref_font) { app.fontManager.importFont(app) }.also(looks::buildItem)
        listener.buildItem(looks.build())

        val home = PreferenceItem.PreferenceItemListener(listener, KEY_HOME).apply { setTitle(R.string.settings_category_home) }
        // Each triple becomes a switch on "dralalio.launcher.key." plus its name; e.g. SHOW_CLOCK
        // reads as on while never set, and attach binds it to prefs.
        for ((key, title, default) in HOME_SWITCHES) {
            val state = TwoStatePreference("dralalio.launcher.key.$key").apply { defaultValue = default; attach(prefs) }
            home.buildItem(PreferenceSwitch(state).apply { setTitle(title) })
        }
        listener.buildItem(home.build())

        val weather = PreferenceItem.PreferenceItemListener(listener, KEY_WEATHER).apply { setTitle(R.string.settings_category_weather) }
        // Unlike the home switches this one sets no default; both weather entries pass the same
        // pro message string to their pro checks.
        val weatherEnabled = TwoStatePreference("dralalio.launcher.key.WEATHER_ENABLED").apply { attach(prefs) }
        onCheckedChangeRequirePro(weatherEnabled, R.string.settings_pro_weather)
        weather.buildItem(PreferenceSwitch(weatherEnabled).apply { setTitle(R.string.settings_weather_enabled) })
        weather.buildItem(PreferenceScreen(KEY_WEATHER_LOCATION).apply {
            setTitle(R.string.settings_weather_location)
            // The location dialog opens only through checkForProOnClick, not through the plain
            // screen helper.
            checkForProOnClick(this, R.string.settings_pro_weather) { app.weather.showLocationDialog() }
        }.also { weatherLocation = it })
        weather.buildItem(screen(KEY_WEATHER_UNITS, R.string.settings_weather_units) { app.weather.showUnitsChooser() })
        listener.buildItem(weather.build())

        // The community category is added hidden by its controller and opened as a page of its own.
        val communityItem = community.buildItem(listener)
        // listener.build() is called at click time and wrapped with this controller, so the
        // community page opens with the root page as its parent.
        listener.buildItem(screen(KEY_COMMUNITY, R.string.pref_category_community) {
            val root = SettingsItem.SettingsItemKind(this, listener.build())
            listener.navigator.openSettingsItem(SettingsItem.SettingsItemKind(community, communityItem, root))
        }.apply { setIcon(R.drawable.ic_group_24dp) })

        // Runs after every tracked screen is assigned, so the first summaries are filled in.
        updateSummaries()
        return listener.build()
    }

    /**
     * The key is ignored: any change, including a theme notice with a null key, refreshes all five
     * summaries and then updates each built screen.
     */
    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        updateSummaries()
        listOfNotNull(background, textColor, iconShape, font, weatherLocation).forEach { it.update() }
    }

    /**
     * Each safe call skips a screen that buildItem has not created yet.
     */
    private fun updateSummaries() {
        val app = getOwner()
        background?.setSummary(app.themes.getBackgroundSummary())
        textColor?.setSummary(app.themes.darkTextSummary)
        iconShape?.setSummaryRes(app.getIconManager().getCurrentShapeLabelResId())
        font?.setSummary(app.fontManager.getFontName())
        weatherLocation?.setSummary(app.weather.locationSummary)
    }

    /**
     * Creates a titled screen whose click runs onClick with the clicked view holder and then
     * returns false to the click listener.
     */
    private fun screen(key: String, title: Int, onClick: (PreferenceList.PreferenceViewHolder) -> Unit) =
        PreferenceScreen(key).apply {
            setTitle(title)
            setOnClickListener { _, view ->
                onClick(view)
                false
            }
        }

    private fun activityOf(view: PreferenceList.PreferenceViewHolder): Activity {
        var ctx: Context = view.itemView.context
        // Unwraps ContextWrapper layers until an Activity appears; a context that is neither
        // throws ClassCastException, so the view must sit in an Activity.
        while (ctx !is Activity) ctx = (ctx as ContextWrapper).baseContext
        return ctx
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in init.
        getOwner().appState.themeState.removeListener(themeChanged)
    }

    companion object {
        /**
         * Passed to the superclass as this controller's key.
         */
        private const val KEY = "KEY_SCREEN_ROOT"
        private const val KEY_HOME = "KEY_CATEGORY_HOME"

        /** The home switches: preference key, title and the default the home code reads. */
        private val HOME_SWITCHES = listOf(
            Triple("SHOW_CLOCK", R.string.settings_show_clock, true),
            Triple("SHOW_CALENDAR", R.string.settings_show_calendar, true),
            Triple("CALENDAR_EVENTS_ENABLED", R.string.settings_calendar_events, false),
            Triple("SWAP_CLOCK_WITH_WIDGET", R.string.settings_swap_clock_with_widget, false),
            Triple("GOOGLE_BUTTON", R.string.settings_google_button, false),
            Triple("SHOW_MEDIA_PLAYER", R.string.settings_show_media_player, true),
            Triple("HIDE_DESKTOP_LABELS", R.string.settings_hide_desktop_labels, false),
            Triple("NOTIFICATION_DOTS", R.string.settings_notification_dots, false),
        )
        /**
         * Keys given to the categories and screens built in buildItem.
         */
        private const val KEY_THEMING = "KEY_CATEGORY_THEMING"
        private const val KEY_BACKGROUND = "KEY_BACKGROUND_COLOR"
        private const val KEY_TEXT_COLOR = "KEY_TEXT_COLOR"
        private const val KEY_WALLPAPER = "KEY_WALLPAPER"
        private const val KEY_LOOKS = "KEY_CATEGORY_LOOKS"
        private const val KEY_ICON_SHAPE = "KEY_ICON_SHAPE"
        private const val KEY_ICON_PACK = "KEY_ICON_PACK"
        private const val KEY_FONT = "KEY_FONT"
        private const val KEY_WEATHER = "KEY_CATEGORY_WEATHER"
        private const val KEY_WEATHER_LOCATION = "KEY_WEATHER_LOCATION"
        private const val KEY_WEATHER_UNITS = "KEY_WEATHER_UNITS"
        private const val KEY_COMMUNITY = "KEY_COMMUNITY"
    }
}

/*
 * Checks WeatherManager and its settings dialogs: a location chosen automatically, by search or
 * removed, units defaulting by locale, and the stored-location and formatting rules. A Geocoder
 * shadow answers from three fixed places, so reverse lookup and name search give known results.
 * The location manager shadow supplies a position once permission and the network provider are
 * enabled. Purchases and the default locale are global and are put back after each test.
 */
package dralalio.launcher.weather

import android.Manifest
import android.location.*
import android.view.inputmethod.EditorInfo
import android.widget.*
import com.android.billingclient.api.BillingStore
import com.android.billingclient.api.Purchase
import dralalio.launcher.R
import dralalio.launcher.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import java.util.Locale
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WeatherManagerTest.PlacesGeocoder::class], qualifiers = "h2000dp")
class WeatherManagerTest {
    private val app = freshContainer()
    private val weather get() = app.weather
    private val prefs get() = app.preferences
    private val locale = Locale.getDefault()

    /** ShadowGeocoder answers per instance, but WeatherManager makes a new Geocoder per lookup. */
    @Implements(Geocoder::class)
    class PlacesGeocoder {
        companion object {
            /**
             * Reverse lookup matches a place when the latitude and longitude differences add up to
             * under 0.01. Name search matches by prefix, so "Paris" finds Paris and Paris TX but
             * not Lyon.
             */
            val places = listOf(Triple("Lyon", 45.76, 4.83), Triple("Paris", 48.85, 2.35), Triple("Paris TX", 33.66, -95.55))
                .map { (name, lat, lon) -> Address(Locale.US).apply { locality = name; latitude = lat; longitude = lon } }
            @JvmStatic @Implementation fun isPresent() = true
        }
        @Implementation fun getFromLocation(lat: Double, lon: Double, max: Int) =
            places.filter { abs(it.latitude - lat) + abs(it.longitude - lon) < 0.01 }.take(max)
        @Implementation fun getFromLocationName(name: String, max: Int) = places.filter { it.locality.startsWith(name) }.take(max)
    }

    @After
    fun reset() {
        BillingStore.setPurchases(emptyList())
        Locale.setDefault(locale)
    }

    /**
     * Up to 200 tries, 10 ms apart. It never fails by itself; the assertions that follow do.
     */
    private fun idleUntil(done: () -> Boolean) = repeat(200) { if (!done()) { Thread.sleep(10); idleMain() } }

    @Test
    fun locationDialogSearchesLocatesAndRemoves() {
        BillingStore.setPurchases(listOf(Purchase("{\"productId\":\"pro\",\"purchaseState\":0}", "")))
        val activity = startSettings()
        // Opens the location row, confirms the first dialog with OK, then picks the option.
        fun choose(res: Int) {
            activity.click(R.string.settings_weather_location)
            activity.click(android.R.string.ok)
            activity.click(res)
        }
        // The settings row shows the summary and follows each change.
        fun summary(text: String) = assertNotNull(activity.row(activity.getText(R.string.settings_weather_location)).findText(text))
        val none = activity.getString(R.string.pref_weather_location_summary_none)
        summary(none)
        // Permission, location services and the network provider must all be on for the automatic
        // choice to receive the simulated position.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(activity.getSystemService(LocationManager::class.java))
        manager.setLocationEnabled(true)
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        fun locate() {
            choose(R.string.weather_location_automatic)
            // These are Lyon's coordinates in the geocoder shadow, so the summary becomes
            // "automatic" joined with "Lyon".
            manager.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 45.76; longitude = 4.83 })
            idleUntil { weather.getStoredLocation()?.latitude == 45.76f }
            assertEquals(WeatherLocation(45.76f, 4.83f), weather.getStoredLocation())
            summary(activity.getString(R.string.concatenation_dot, activity.getText(R.string.weather_location_automatic), "Lyon"))
        }
        locate()

        choose(R.string.weather_location_search)
        val query = activity.findViewById<EditText>(R.id.looks_location_query)
        query.setText("Paris")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { activity.dialogRoot.findText("Paris TX") != null }
        assertNull(activity.dialogRoot.findText("Lyon"))
        activity.click("Paris TX")
        assertEquals(WeatherLocation(33.66f, -95.55f), weather.getStoredLocation())
        assertEquals("Paris TX", weather.locationSummary)
        summary("Paris TX")

        locate()
        // Removing clears the stored point and turns off the dynamic-location flag, and the
        // summary goes back to none.
        choose(R.string.weather_location_remove)
        assertNull(weather.getStoredLocation())
        assertFalse(weather.isDynamicLocation)
        summary(none)
    }

    /**
     * The US locale defaults to imperial and Germany to metric. The first preview icon is clear at
     * 28°, and after choosing imperial it reads 82°, since 28 °C is 82.4 °F.
     */
    @Test
    fun unitsDefaultByCountryAndTheDialogSavesThem() {
        Locale.setDefault(Locale.US)
        assertEquals(false, weather.useMetricUnits)
        Locale.setDefault(Locale.GERMANY)
        assertEquals(true, weather.useMetricUnits)
        assertEquals(WeatherPreview.WeatherIconItem("28°", R.drawable.ic_weather_clear), weather.createWeatherIcons()[0])
        val activity = startSettings()
        activity.click(R.string.settings_weather_units)
        activity.click(R.string.weather_units_imperial)
        assertEquals(false, prefs.getBoolean("dralalio.launcher.key.USE_METRIC_UNITS", true))
        assertEquals("82°", weather.createWeatherIcons()[0].temperature)
    }

    /**
     * A location needs both coordinates stored, and a latitude of -1 reads as no location.
     */
    @Test
    fun storedLocationNeedsBothCoordinates() {
        assertNull(weather.getStoredLocation())
        fun put(key: String, value: Float) = prefs.edit().putFloat("dralalio.launcher.key.WEATHER_LOCATION_$key", value).commit()
        put("LAT", 10f)
        assertNull(weather.getStoredLocation())
        put("LONG", 20f)
        assertEquals(WeatherLocation(10f, 20f), weather.getStoredLocation())
        put("LAT", -1f)
        assertNull(weather.getStoredLocation())
    }

    @Test
    fun formatting() {
        // 0.34 and 0.25 both format as 30%, while 0.2 gives null.
        assertEquals(listOf("30%", "30%", null), listOf(0.34f, 0.25f, 0.2f).map { WeatherManager.formatPercent(it) })
        assertEquals(82.4f, WeatherManager.celsiusToFahrenheit(28f), 0.001f)
        // An unknown condition name gives -1.
        assertEquals(-1, WeatherManager.iconResId("tornado"))
        assertEquals(R.drawable.ic_weather_clear_night, WeatherManager.nightIconResId("partly-cloudy-night"))
    }
}

package dralalio.launcher.weather

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.android.billingclient.api.BillingStore
import com.android.billingclient.api.Purchase
import dralalio.launcher.R
import dralalio.launcher.freshContainer
import dralalio.launcher.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WeatherManagerTest.PlacesGeocoder::class], qualifiers = "h2000dp")
class WeatherManagerTest {
    private val app = freshContainer()
    private val weather get() = app.weather
    private val prefs get() = app.preferences
    private val locale = Locale.getDefault()

    /** Robolectric's ShadowGeocoder answers per instance; WeatherManager makes a new Geocoder per lookup. */
    @Implements(Geocoder::class)
    class PlacesGeocoder {
        companion object {
            val places = listOf("Lyon" to (45.76 to 4.83), "Paris" to (48.85 to 2.35), "Paris TX" to (33.66 to -95.55))
                .map { (name, at) -> Address(Locale.US).apply { locality = name; latitude = at.first; longitude = at.second } }

            @JvmStatic @Implementation
            fun isPresent() = true
        }

        @Implementation
        fun getFromLocation(lat: Double, lon: Double, max: Int) =
            places.filter { abs(it.latitude - lat) + abs(it.longitude - lon) < 0.01 }.take(max)

        @Implementation
        fun getFromLocationName(name: String, max: Int) = places.filter { it.locality.startsWith(name) }.take(max)
    }

    @After
    fun reset() {
        BillingStore.setPurchases(emptyList())
        Locale.setDefault(locale)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun View.find(text: CharSequence): View? {
        if (this is TextView && isShown && this.text.toString() == text.toString()) return this
        if (this is ViewGroup) for (i in childCount - 1 downTo 0) getChildAt(i).find(text)?.let { return it }
        return null
    }

    private fun SettingsActivity.click(text: CharSequence) {
        var view: View = checkNotNull(dialogRoot.find(text)) { "no $text" }
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    private fun SettingsActivity.click(res: Int) = click(getText(res))

    private fun idleUntil(done: () -> Boolean) = repeat(200) { if (!done()) { Thread.sleep(10); idle() } }

    @Test
    fun locationDialogSearchesLocatesAndRemoves() {
        BillingStore.setPurchases(listOf(Purchase("{\"productId\":\"pro\",\"purchaseState\":0}", "")))
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }
        fun choose(res: Int) {
            activity.click(R.string.settings_weather_location)
            activity.click(android.R.string.ok)
            activity.click(res)
        }
        choose(R.string.weather_location_search)
        val query = activity.findViewById<EditText>(R.id.looks_location_query)
        query.setText("Paris")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { activity.dialogRoot.find("Paris TX") != null }
        assertEquals(null, activity.dialogRoot.find("Lyon"))
        activity.click("Paris TX")
        assertEquals(WeatherLocation(33.66f, -95.55f), weather.getStoredLocation())
        assertEquals("Paris TX", weather.locationSummary)

        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(activity.getSystemService(LocationManager::class.java))
        manager.setLocationEnabled(true)
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        choose(R.string.weather_location_automatic)
        manager.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 45.76; longitude = 4.83 })
        idleUntil { weather.getStoredLocation()?.latitude == 45.76f }
        assertEquals(WeatherLocation(45.76f, 4.83f), weather.getStoredLocation())
        assertEquals(activity.getString(R.string.concatenation_dot, activity.getText(R.string.weather_location_automatic), "Lyon"),
            weather.locationSummary)

        choose(R.string.weather_location_remove)
        assertNull(weather.getStoredLocation())
        assertEquals(activity.getString(R.string.pref_weather_location_summary_none), weather.locationSummary)
    }

    @Test
    fun unitsDefaultByCountryAndTheDialogSavesThem() {
        Locale.setDefault(Locale.US)
        assertEquals(false, weather.useMetricUnits)
        Locale.setDefault(Locale.GERMANY)
        assertEquals(true, weather.useMetricUnits)
        assertEquals(WeatherPreview.WeatherIconItem("28°", R.drawable.ic_weather_clear), weather.createWeatherIcons()[0])
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }
        activity.click(R.string.settings_weather_units)
        activity.click(R.string.weather_units_imperial)
        assertEquals(false, prefs.getBoolean("dralalio.launcher.key.USE_METRIC_UNITS", true))
        assertEquals("82°", weather.createWeatherIcons()[0].temperature)
    }

    @Test
    fun storedLocationNeedsBothCoordinates() {
        assertNull(weather.getStoredLocation())
        prefs.edit().putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", 10f).commit()
        assertNull(weather.getStoredLocation())
        prefs.edit().putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", 20f).commit()
        assertEquals(WeatherLocation(10f, 20f), weather.getStoredLocation())
        prefs.edit().putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", -1f).commit()
        assertNull(weather.getStoredLocation())
    }

    @Test
    fun formatting() {
        assertEquals(listOf("30%", "30%", null), listOf(0.34f, 0.25f, 0.2f).map { WeatherManager.formatPercent(it) })
        assertEquals(82.4f, WeatherManager.celsiusToFahrenheit(28f), 0.001f)
        assertEquals(-1, WeatherManager.iconResId("tornado"))
        assertEquals(R.drawable.ic_weather_clear, WeatherManager.nightIconResId("partly-cloudy-night"))
    }
}

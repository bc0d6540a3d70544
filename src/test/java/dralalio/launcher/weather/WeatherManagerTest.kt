package dralalio.launcher.weather

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WeatherManagerTest {
    private val container = LauncherApplication.obtainDependencies(RuntimeEnvironment.getApplication())
    /** The container's own context: its services and files are the ones the code under test uses. */
    private val app = container.context
    private val weather get() = container.weather
    private val prefs get() = container.preferences
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    private fun address(name: String, lat: Double, lon: Double) = Address(Locale.US).apply {
        locality = name
        latitude = lat
        longitude = lon
    }

    /** Runs main-looper work until [done], giving the IO dispatcher time to answer. */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun automaticLocationIsReadGeocodedAndSaved() {
        weather.clearLocation()
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val shadowManager = shadowOf(manager)
        shadowManager.setLocationEnabled(true)
        for (provider in manager.allProviders) {
            shadowManager.setProviderEnabled(provider, provider == LocationManager.NETWORK_PROVIDER)
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        weather.requestCurrentLocation(activity)
        shadowOf(Looper.getMainLooper()).idle()
        shadowManager.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 45.76
            longitude = 4.83
            time = System.currentTimeMillis()
        })
        idleUntil { weather.getStoredLocation() != null }

        // Robolectric's Geocoder of a new instance knows no places, so only the coordinates are checked.
        assertEquals(WeatherLocation(45.76f, 4.83f), weather.getStoredLocation())
    }

    @Test
    fun locationSearchListsFoundPlacesAndSavesTheChosenOne() {
        weather.clearLocation()
        var saved: Address? = null
        val results = listOf(address("Paris", 48.85, 2.35), address("Paris TX", 33.66, -95.55))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = LocationSearchView(activity, { results }, { saved = it })
        view.startSearch("Paris")
        idleUntil { view.resultsView.childCount == 2 }
        assertEquals(2, view.resultsView.childCount)
        view.resultsView.getChildAt(1).performClick()
        assertEquals("Paris TX", saved?.locality)
    }

    @Test
    fun storedLocationNeedsBothCoordinates() {
        weather.clearLocation()
        assertNull(weather.getStoredLocation())
        prefs.edit().putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", 10f).commit()
        assertNull(weather.getStoredLocation())
        prefs.edit().putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", 20f).commit()
        assertEquals(WeatherLocation(10f, 20f), weather.getStoredLocation())
        weather.clearLocation()
        assertNull(weather.getStoredLocation())
        assertEquals(app.getString(R.string.pref_weather_location_summary_none), weather.locationSummary)
    }

    @Test
    fun unitsDefaultByCountry() {
        prefs.edit().remove("dralalio.launcher.key.USE_METRIC_UNITS").commit()
        Locale.setDefault(Locale.US)
        assertEquals(false, weather.useMetricUnits)
        Locale.setDefault(Locale.GERMANY)
        assertEquals(true, weather.useMetricUnits)
        assertEquals("28°", weather.createWeatherIcons().first().temperature)
    }

    @Test
    fun formattingHelpers() {
        assertEquals("30%", WeatherManager.formatPercent(0.34f))
        assertEquals("30%", WeatherManager.formatPercent(0.25f))
        assertNull(WeatherManager.formatPercent(0.2f))
        assertEquals(82.4f, WeatherManager.celsiusToFahrenheit(28f), 0.001f)
        assertEquals(R.drawable.ic_weather_clear, WeatherManager.iconResId("clear-day"))
        assertEquals(-1, WeatherManager.iconResId("tornado"))
        assertEquals(R.drawable.ic_weather_clear, WeatherManager.nightIconResId("partly-cloudy-night"))
    }
}

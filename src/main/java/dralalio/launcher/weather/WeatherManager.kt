/*
 * Manages the weather location and display units, keeping everything in shared preferences:
 * latitude, longitude, place name, an automatic-location flag and a metric flag. A location choice
 * dialog leads to one of three actions. The automatic choice requests the location permission,
 * checks the device location settings and awaits a fused location fix. The search choice geocodes
 * a typed query. The remove choice clears the stored location. Both the automatic and the search
 * paths end in saveLocation, and getStoredLocation and locationSummary read those keys back. The
 * companion object formats temperatures and percentages and maps condition codes to icons and
 * themes.
 */
package dralalio.launcher.weather

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.Address
import android.location.Geocoder
import android.location.Location

import androidx.core.content.edit

import base.LocationNotifier
import base.PermissionResult
import app.launcher.model.ThemingManager
import base.getLocationName
import base.reportError

import dralalio.launcher.R
import dralalio.launcher.core.LauncherComponents
import dralalio.launcher.dialog.ChoiceDialog
import dralalio.launcher.util.LocationUtils
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.ThreadUtils

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

import java.lang.ref.WeakReference
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WeatherManager(private val launcher: LauncherComponents) {
    private val context get() = launcher.context
    private val prefs get() = launcher.preferences

    private fun hasStoredLocation() = getStoredLocation() != null

    /**
     * Weather counts as enabled only when the preference is on and the notification storage
     * reports itself available.
     */
    private fun isWeatherEnabled() = prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false) &&
            launcher.notifications.storage.isAvailable()

    /**
     * Delegates to the private Double overload, which looks up a place name off the main thread
     * and then stores the coordinates.
     */
    suspend fun applyLocation(location: Location) =
        applyLocation(location.latitude, location.longitude)

    /**
     * The checks run in order: offline shows an alert, a finishing activity gets nothing, and
     * without a Geocoder the dialog is skipped and the automatic path runs directly.
     */
    private fun showLocationChoice(activity: Activity) {
        if (!launcher.connectivity.isOnline()) {
            launcher.dialogManager.showAlert {
                setMessage(R.string.weather_no_connection)
            }
            return
        }
        if (activity.isFinishing) {
            return
        }
        if (!Geocoder.isPresent()) {
            chooseDynamicLocation(activity)
            return
        }
        // The remove item appears only when coordinates are stored.
        val hasLocation = getStoredLocation() != null
        launcher.dialogManager.show(ChoiceDialog<Unit>(launcher) {
            item(R.string.weather_location_automatic) { chooseDynamicLocation(activity) }
            item(R.string.weather_location_search) { showLocationSearch(activity) }
            if (hasLocation) {
                item(R.string.weather_location_remove) { clearLocation() }
            }
        })
    }

    private fun showLocationSearch(activity: Activity) {
        launcher.dialogManager.showAlert {
            setTitle(R.string.weather_location_search)
            // The view receives searchLocations to run queries and saveLocationFromAddress to
            // store the picked result.
            setView(LocationSearchView(activity, this@WeatherManager::searchLocations,
                this@WeatherManager::saveLocationFromAddress))
        }
    }

    private fun chooseDynamicLocation(activity: Activity) {
        // The coroutine may wait on the permission prompt, so it keeps only a weak reference; if
        // the activity is gone once permission is granted, no location is requested.
        val weakActivity = WeakReference(activity)
        launcher.launch {
            val result = launcher.permissions.request("android.permission.ACCESS_FINE_LOCATION")
            // The flag is written before branching, so every result other than GRANTED turns
            // automatic location off.
            setDynamicLocation(result == PermissionResult.GRANTED)
            when (result) {
                PermissionResult.GRANTED -> weakActivity.get()?.let { requestCurrentLocation(it) }
                PermissionResult.DENIED_FOREVER -> launcher.permissions.showRequiredDialog(launcher,
                    "android.permission.ACCESS_FINE_LOCATION",
                    R.string.dialog_permission_required_location_weather)
                else -> {
                }
            }
        }
    }

    /**
     * A location fix is requested only after the settings check succeeds. A null fix posts the
     * unavailable notice; a real fix goes through applyLocation.
     */
    fun requestCurrentLocation(activity: Activity, showResolution: Boolean = true) {
        val client = LocationServices.getFusedLocationProviderClient(activity)
        val locationRequest = LocationUtils.createLocationRequest()
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val settingsClient = LocationServices.getSettingsClient(activity)
        settingsClient.checkLocationSettings(builder.build())
            .addOnSuccessListener {
                launcher.launch {
                    val location = LocationUtils.awaitLocation(client, locationRequest)
                    if (location == null) {
                        LocationNotifier.notifyUnavailable(context)
                    } else {
                        applyLocation(location)
                    }
                }
            }
            .addOnFailureListener(activity) { exception ->
                clearLocation()
                if (exception is ResolvableApiException) {
                    if (showResolution) {
                        try {
                            // The outcome reaches the activity's onActivityResult with this
                            // request code. With showResolution false no resolution dialog is shown.
                            exception.startResolutionForResult(activity, 5403)
                        } catch (e: IntentSender.SendIntentException) {
                            // Ignore
                        }
                    }
                } else {
                    LocationNotifier.notifyUnavailable(context)
                }
            }
    }

    fun showUnitsChooser() {
        // Read once, so the checked marks reflect the setting at the moment the dialog opens.
        val useMetric = useMetricUnits
        launcher.dialogManager.show(ChoiceDialog<Unit>(launcher) {
            item(R.string.weather_units_metric, checked = useMetric) {
                prefs.edit {
                    putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", true)
                }
            }
            item(R.string.weather_units_imperial, checked = !useMetric) {
                prefs.edit {
                    putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", false)
                }
            }
        })
    }

    companion object {
        fun formatPercent(value: Float): String? {
            // Rounds to the nearest ten percent: 0.37 becomes 3.7, then 4, then "40%"; 0.2 gives
            // 20, below 25, so null is returned.
            val rounded = (value * 10).roundToInt() * 10
            return if (rounded < 25) {
                null
            } else {
                "$rounded%"
            }
        }

        /**
         * An unknown code yields -1 and reports a SwitchCaseException instead of throwing.
         */
        fun iconResId(code: String) = when (code) {
            "clear-day" -> R.drawable.ic_weather_clear
            "clear-night" -> R.drawable.ic_weather_clear_night
            "partly-cloudy-day" -> R.drawable.ic_weather_partly_cloudy
            "partly-cloudy-night" -> R.drawable.ic_weather_partly_cloudy_night
            "cloudy" -> R.drawable.ic_weather_cloudy
            "rain" -> R.drawable.ic_rain
            "snow" -> R.drawable.ic_weather_snow
            "sleet" -> R.drawable.ic_weather_sleet
            "wind" -> R.drawable.ic_weather_windy
            "fog" -> R.drawable.ic_weather_fog
            else -> -1.also {
                SwitchCaseException(code).reportError()
            }
        }

        /**
         * Only partly-cloudy-night is swapped, to the clear-night icon. Every other code passes
         * through unchanged.
         */
        fun nightIconResId(code: String) =
            iconResId(if (code == "partly-cloudy-night") "clear-night" else code)

        /**
         * Rounds to a whole degree with no unit letter, so 82.4 gives "82°".
         */
        fun formatTemperature(value: Float) = "${value.roundToInt()}°"

        /**
         * Example: -2 gives 28.4.
         */
        fun celsiusToFahrenheit(value: Float) = value * 1.8f + 32

        /**
         * Contrasting style: a dark background gets weatherLight, a light one gets weatherDark.
         */
        fun themeRes(context: Context) = if (ThemingManager.isDarkBackground(context))
            R.style.weatherLight else R.style.weatherDark
    }

    fun setDynamicLocation(value: Boolean) {
        prefs.edit {
            putBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", value)
        }
    }

    // A removed location is not automatic.
    fun clearLocation() {
        setDynamicLocation(false)
        // Both coordinates at -1 is what getStoredLocation reads as no location. A null name
        // removes the name key, so locationSummary falls back to its none text.
        saveLocation(-1F, -1F, null)
    }

    private fun saveLocation(latitude: Float, longitude: Float, name: String?) {
        // All three keys are written in a single edit.
        prefs.edit {
            putString("dralalio.launcher.key.WEATHER_LOCATION_NAME", name)
            putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", latitude)
            putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", longitude)
        }
    }

    fun observeLocationChange() {
        // The callback gets a weak activity reference and shows the choice dialog only while that
        // activity still exists.
        launcher.widgets.observe { weakActivity ->
            weakActivity.get()?.let { showLocationChoice(it) }
        }
    }

    private suspend fun applyLocation(latitude: Double, longitude: Double) {
        // geocodeLocation asserts it is off the main thread, hence the IO dispatcher. A null name
        // still lets the coordinates be saved.
        val locationName = withContext(Dispatchers.IO) {
            geocodeLocation(latitude, longitude)?.getLocationName()
        }
        saveLocationDouble(latitude, longitude, locationName)
    }

    private fun geocodeLocation(latitude: Double, longitude: Double): Address? {
        ThreadUtils.assertBackgroundThread()
        if (!Geocoder.isPresent()) {
            return null
        }
        val geocoder = Geocoder(context, Locale.getDefault())
        return try {
            // Asks for at most one address. Any exception, or an empty result, yields null.
            geocoder.getFromLocation(latitude, longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    private fun searchLocations(query: String): List<Address>? {
        val geocoder = Geocoder(context, Locale.getDefault())
        return try {
            // Takes up to three matches and drops any without coordinates or a non-empty name. An
            // exception returns null rather than an empty list.
            geocoder.getFromLocationName(query, 3).filter {
                it.hasLatitude() && it.hasLongitude() && !it.getLocationName().isNullOrEmpty()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getStoredLocation(): WeatherLocation? {
        // Both keys default to -1. A location exists only when neither coordinate equals -1.
        val latitude = prefs.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", -1F)
        val longitude = prefs.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", -1F)
        if (latitude != -1F && longitude != -1F) {
            return WeatherLocation(latitude, longitude)
        }
        return null
    }

    fun showLocationDialog() {
        launcher.dialogManager.showAlert {
            setMessage(R.string.weather_location_required)
            // Pressing OK only starts observing; the choice dialog appears once the observer
            // callback fires.
            setPositiveButton(android.R.string.ok) { _, _ -> observeLocationChange() }
        }
    }

    /**
     * True only while weather is enabled and no coordinates are stored.
     */
    fun isDynamicLocationAvailable() = isWeatherEnabled() && !hasStoredLocation()

    val isDynamicLocation
        get() = prefs.getBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", false)

    private fun saveLocationFromAddress(address: Address) {
        // A searched location is not automatic.
        setDynamicLocation(false)
        // The name may be non-null here because searchLocations filters out matches without one.
        saveLocationDouble(address.latitude, address.longitude, address.getLocationName())
    }

    private fun saveLocationDouble(latitude: Double, longitude: Double, name: String?) {
        // Doubles are narrowed to Float for storage, so the stored coordinates lose precision.
        saveLocation(latitude.toFloat(), longitude.toFloat(), name)
    }

    val locationSummary: String
        get() {
            // The summary depends on the stored name alone, not on the coordinates. The dynamic
            // flag prefixes the automatic label through the concatenation string.
            val locationName = prefs.getString("dralalio.launcher.key.WEATHER_LOCATION_NAME", null)
            if (locationName != null) {
                return if (prefs.getBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", false)) {
                    context.getString(R.string.concatenation_dot,
                        context.getText(R.string.weather_location_automatic), locationName)
                } else {
                    locationName
                }
            } else {
                return context.getString(R.string.pref_weather_location_summary_none)
            }
        }

    // Countries that use imperial units default to non-metric
    private val defaultUseMetric
        get() = Locale.getDefault().country !in listOf("US", "LR", "MM")

    /**
     * An explicit stored choice wins; otherwise the locale's country decides.
     */
    val useMetricUnits get() = prefs.getBoolean("dralalio.launcher.key.USE_METRIC_UNITS", defaultUseMetric)

    fun createWeatherIcons(): List<WeatherPreview.WeatherIconItem> {
        // The sample temperatures are in Celsius and are converted when imperial is selected: 28
        // becomes 82.4 and shows as "82°".
        val useMetric = useMetricUnits
        return listOf(
            28F to "clear-day",
            16F to "rain",
            12F to "wind",
            22F to "clear-night",
            26F to "partly-cloudy-day",
            -2F to "snow",
            10F to "partly-cloudy-night",
            18F to "cloudy",
            0F to "sleet",
            3F to "fog"
        ).map { (temp, code) ->
            val value = if (useMetric) {
                temp
            } else {
                celsiusToFahrenheit(temp)
            }
            WeatherPreview.WeatherIconItem(formatTemperature(value), iconResId(code))
        }
    }
}

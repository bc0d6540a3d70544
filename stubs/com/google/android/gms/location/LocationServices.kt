/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location):
 * LocationServices, FusedLocationProviderClient, SettingsClient, LocationRequest,
 * LocationSettingsRequest and LocationSettingsResponse, only the members the app calls.
 * The served client needs the Google Play services app, so this one answers from
 * android.location.LocationManager. Results come back as the served play-services-tasks Task;
 * a disabled location setting fails with the served ResolvableApiException.
 */
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)

    @JvmStatic
    fun getSettingsClient(context: Context) = SettingsClient(context)
}

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
    const val PRIORITY_BALANCED_POWER_ACCURACY = 102
}

class LocationRequest private constructor(val priority: Int, val intervalMillis: Long) {
    class Builder(private var priority: Int, private val intervalMillis: Long) {
        fun setPriority(value: Int) = apply { priority = value }
        fun build() = LocationRequest(priority, intervalMillis)
    }
}

class LocationSettingsRequest private constructor(val requests: List<LocationRequest>) {
    class Builder {
        private val requests = ArrayList<LocationRequest>()
        fun addLocationRequest(request: LocationRequest) = apply { requests += request }
        fun build() = LocationSettingsRequest(requests.toList())
    }
}

class LocationSettingsResponse internal constructor(val enabledProviders: List<String>)

private fun Context.locationManager() = getSystemService(Context.LOCATION_SERVICE) as LocationManager

/** Providers a request may use: GPS only for high accuracy when it is present. */
private fun LocationManager.providersFor(priority: Int): List<String> {
    val all = allProviders.filter { it != LocationManager.PASSIVE_PROVIDER }
    return if (priority == Priority.PRIORITY_HIGH_ACCURACY) all else all.filter { it != LocationManager.GPS_PROVIDER }.ifEmpty { all }
}

class SettingsClient internal constructor(private val context: Context) {
    /** Succeeds when location is on and a provider every request can use is enabled. */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val manager = context.locationManager()
        val priority = request.requests.minOfOrNull { it.priority } ?: Priority.PRIORITY_BALANCED_POWER_ACCURACY
        val enabled = manager.providersFor(priority).filter { manager.isProviderEnabled(it) }
        if (manager.isLocationEnabled && enabled.isNotEmpty()) {
            return Tasks.forResult(LocationSettingsResponse(enabled))
        }
        // The resolution opens the system location settings, as the served client's dialog would.
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        val resolution = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        return Tasks.forException(ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are off", resolution)))
    }
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(private val context: Context) {
    /** The newest last known fix of the enabled providers, or null. */
    fun getLastLocation(): Task<Location?> = try {
        val manager = context.locationManager()
        Tasks.forResult(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
    } catch (e: SecurityException) {
        Tasks.forException(e)
    }

    /** A fresh fix from the best enabled provider for [priority], delivered on the main looper. */
    fun getCurrentLocation(priority: Int, token: CancellationToken?): Task<Location?> {
        val manager = context.locationManager()
        val provider = manager.providersFor(priority).firstOrNull { manager.isProviderEnabled(it) }
            ?: return Tasks.forResult(null)
        val source = TaskCompletionSource<Location?>()
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                manager.removeUpdates(this)
                source.trySetResult(location)
            }
            override fun onProviderDisabled(provider: String) {
                manager.removeUpdates(this)
                source.trySetResult(null)
            }
            override fun onProviderEnabled(provider: String) {}
            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        }
        try {
            manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
        } catch (e: SecurityException) {
            return Tasks.forException(e)
        }
        token?.onCanceledRequested {
            manager.removeUpdates(listener)
            source.trySetResult(null)
        }
        return source.task
    }
}

package dralalio.launcher.util

import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

object LocationUtils {
    /** A coarse request: weather needs the town, not the street. */
    fun createLocationRequest(): LocationRequest =
        LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 10 * 60 * 1000L).build()

    /**
     * A fresh fix for [request], waiting at most 30 s, else the last known location; null when
     * neither is available or the lookup fails.
     */
    suspend fun awaitLocation(client: FusedLocationProviderClient, request: LocationRequest): Location? {
        val cancellation = CancellationTokenSource()
        val current = try {
            withTimeoutOrNull(30_000L) { client.getCurrentLocation(request.priority, cancellation.token).awaitOrNull() }
        } finally {
            cancellation.cancel()
        }
        return current ?: client.getLastLocation().awaitOrNull()
    }

    /** The task's result, or null when it fails or is cancelled. */
    private suspend fun <T> Task<T>.awaitOrNull(): T? = suspendCancellableCoroutine { cont ->
        addOnCompleteListener { task -> cont.resume(if (task.isSuccessful) task.result else null) }
    }
}

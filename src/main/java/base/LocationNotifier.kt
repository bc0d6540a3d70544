package base

import android.content.Context
import android.location.Address
import android.widget.Toast
import dralalio.launcher.R

/** The display name of an address, as app.launcher.model.getLocationName picks it. */
fun Address.getLocationName(): String? = app.launcher.model.getLocationName(this)

/** Reports a caught error through the app's crash logger. */
fun Throwable.reportError() = app.launcher.model.reportError(this)

/** Tells the user that no location could be found for the weather. */
object LocationNotifier {
    fun notifyUnavailable(context: Context) {
        Toast.makeText(context, R.string.looks_weather_location_unavailable, Toast.LENGTH_LONG).show()
    }
}

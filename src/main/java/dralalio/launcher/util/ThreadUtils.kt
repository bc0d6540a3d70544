package dralalio.launcher.util

import android.os.Looper

object ThreadUtils {
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Blocking work such as Geocoder lookups must stay off the main thread. */
    fun assertBackgroundThread() {
        check(!isMainThread()) { "Must not be called on the main thread" }
    }
}

package shared

import android.content.Context
import android.content.Intent
import android.app.Activity
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import java.util.concurrent.CopyOnWriteArrayList

/** Fonts bundled as res/font resources. */
object FontResources {
    /** Null when the font can't be loaded, so callers fall back to the system font. */
    fun getFont(context: Context, resId: Int): Typeface? = try {
        ResourcesCompat.getFont(context, resId)
    } catch (e: Exception) {
        ErrorLog.log(e)
        null
    }
}

/** One object per SettingsStore: the purchase state holds the unlock state. */
typealias SettingsStore = model.PurchaseState

/** Logs errors that are handled but worth knowing about. */
object ErrorLog {
    fun log(e: Throwable) = app.launcher.model.reportError(e)
}

fun Throwable.reportError() = ErrorLog.log(this)

/**
 * Hands activity and permission results to the listeners that asked for them, and tells the UI
 * when the font set changes. The activity forwards its results here.
 */
class ResultDispatcher {
    interface Listener {
        /** True when the result was meant for this listener. */
        fun onActivityResult(activity: Activity, code: Int, resultCode: Int, extra: Intent?): Boolean
        fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean
    }

    fun interface FontChangeListener {
        fun onFontChanged()
    }

    private val listeners = CopyOnWriteArrayList<Listener>()
    private val fontChangeListeners = CopyOnWriteArrayList<FontChangeListener>()
    private val fontChanged = FontChangeListener { fontChangeListeners.forEach { it.onFontChanged() } }

    fun addResultListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeResultListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun addFontChangeListener(listener: FontChangeListener) {
        fontChangeListeners.addIfAbsent(listener)
    }

    fun removeFontChangeListener(listener: FontChangeListener) {
        fontChangeListeners.remove(listener)
    }

    /** The callback that tells every registered font change listener. */
    fun fontSetChanged(): FontChangeListener = fontChanged

    fun dispatchActivityResult(activity: Activity, code: Int, resultCode: Int, extra: Intent?): Boolean =
        listeners.any { it.onActivityResult(activity, code, resultCode, extra) }

    fun dispatchPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean =
        listeners.any { it.onPermissionResult(activity, requestCode, permission, granted) }
}

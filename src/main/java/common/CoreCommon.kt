package common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.PathParser
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.scrollbar.ScrollbarMode
import dralalio.launcher.util.DeviceFlags
import model.LogHelper

/** Switches for tests and demos; all off (and the app enabled) unless set. */
object LauncherFlags {
    class Instance {
        var isTestMode = false
        var isFullBundle = false
    }

    class Clock {
        var demoTime = false
        var demoText = false
        fun isDemoTime() = demoTime
        fun isDemoText() = demoText
    }

    val instance = Instance()
    val clock = Clock()
    var trialOfferForced = false
    var promotionForced = false
    var blocked = false
    var enabled = true
    var dragEnabled = true

    fun isTrialOfferForced() = trialOfferForced
    fun isPromotionForced() = promotionForced
    fun isBlocked() = blocked
    fun isEnabled() = enabled
    fun isDragEnabled() = dragEnabled

    /** Dialogs get side margins where the screen is wide. */
    fun needsDialogMargins() = DeviceFlags.isTablet || DeviceFlags.isLandscape

    fun hasAdaptiveIconSupport() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}

object Logger {
    fun error(e: Throwable, message: String) = LogHelper.e(e, message)
    fun w(message: String, vararg args: Any?) = LogHelper.w(message, *args)
}

/** Reports failures to the log and tells the user where one is shown. */
object ErrorReporter {
    fun reportError(e: Throwable) = LogHelper.e(e)
    fun reportError(context: Context) = showFallback(context)
    fun reportException(context: Context, e: Throwable) {
        reportError(e)
        showFallback(context)
    }
    fun reportErrorWithContext(context: Context, e: Throwable) = LogHelper.e(e, "in %s", context.packageName)
    fun showFallback(context: Context) = toast(context, R.string.core_error_fallback)
    fun showNoActivityError(context: Context) = toast(context, R.string.core_error_no_activity)
    private fun toast(context: Context, res: Int) = Toast.makeText(context, res, Toast.LENGTH_SHORT).show()
}

fun Throwable.logException() = ErrorReporter.reportError(this)

@JvmName("logExceptionOf")
fun logException(e: Throwable) = e.logException()

/** Adds the new-task flags (see AppUtils.addTaskFlags) and returns the intent. */
fun Intent.addTaskFlags(taskOnHome: Boolean = true): Intent = app.launcher.model.addTaskFlags(this, taskOnHome)

fun Context.getDimen(res: Int): Float = resources.getDimension(res)

/** The view's rectangle on screen. */
fun View.getBounds(): Rect {
    val pos = IntArray(2)
    getLocationOnScreen(pos)
    return Rect(pos[0], pos[1], pos[0] + width, pos[1] + height)
}

fun View.getViewBounds(): Rect = getBounds()

/** The theme's color for [attr], following color resources. */
fun Context.resolveColorAttr(attr: Int): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) return Color.TRANSPARENT
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}

fun ViewGroup.childAt(index: Int): View = getChildAt(index)

/** Adds views from [factory] or removes the last ones until there are [count] children. */
fun ViewGroup.ensureChildCount(count: Int, factory: () -> View) {
    while (childCount < count) addView(factory())
    if (childCount > count) removeViews(count, childCount - count)
}

object VersionCodes {
    fun longVersionCode(info: PackageInfo): Long = PackageInfoCompat.getLongVersionCode(info)
}

/** The settings the settings dialog edits: the container's preferences. */
class AppSettings(val container: AppContainer) {
    val preferences get() = container.preferences
}

object ContrastColors {
    /**
     * [color] moved toward black ([darken]) or white until its contrast against [background]
     * reaches [ratio]; an already sufficient color is returned unchanged.
     */
    fun ensureContrast(color: Int, background: Int, darken: Boolean, ratio: Double): Int {
        val opaque = ColorUtils.setAlphaComponent(color, 255)
        val bg = ColorUtils.setAlphaComponent(background, 255)
        if (ColorUtils.calculateContrast(opaque, bg) >= ratio) return opaque
        val target = if (darken) Color.BLACK else Color.WHITE
        var step = 0.05f
        while (step <= 1f) {
            val c = ColorUtils.blendARGB(opaque, target, step)
            if (ColorUtils.calculateContrast(c, bg) >= ratio) return c
            step += 0.05f
        }
        return target
    }
}

/** A wrapper that takes on the theme of the context it is shown in. */
class TintedDrawable(drawable: Drawable) : DrawableWrapper(drawable) {
    fun applyTheme(context: Context) {
        if (canApplyTheme()) applyTheme(context.theme)
    }
}

object TypeIds {
    /** Scrollbar items of one mode share one id, below the ids of letters and none. */
    fun idOf(mode: ScrollbarMode): Long = mode.ordinal + 1L
}

object PathUtils {
    /** A Path from SVG path data. */
    fun createPath(pathData: String): Path = PathParser.createPathFromPathData(pathData)
}

package dralalio.launcher.util

import android.app.ActivityOptions
import android.app.PendingIntent
import android.appwidget.AppWidgetProviderInfo
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.Toast
import androidx.core.graphics.drawable.toBitmap
import com.android.billingclient.api.BillingResult
import common.BitmapIconDrawable
import dralalio.launcher.R
import java.util.Locale

/** Thrown for a value a `when` does not handle. */
class SwitchCaseException(value: Any?) : IllegalArgumentException("Unhandled case: $value")

/** A stored entity is invalid. */
class EntityException(message: String) : IllegalStateException(message)

/** A billing call answered with an error; retried by LauncherUtil.retryBillingOperation. */
class BRException(val result: BillingResult? = null, message: String? = result?.debugMessage) : Exception(message)

/** Activity options for launches, animated from a view when there is one. */
object ActivityOptionsHelper {
    fun fromView(view: View?): android.os.Bundle? {
        if (view == null || view.width == 0 || view.height == 0) return null
        return ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.width, view.height).toBundle()
    }

    fun getOptions(view: View?): android.os.Bundle? = fromView(view)

    fun defaultBundle(context: Context): android.os.Bundle? =
        ActivityOptions.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()

    fun defaultOptions(context: Context): android.os.Bundle? = defaultBundle(context)
}

/** Launch options of an item opened from a view. */
object LaunchOptions {
    fun forView(view: View?): android.os.Bundle? = ActivityOptionsHelper.fromView(view)
}

/** Small actions on pending intents, and a lazy without locking. */
object UnitAction {
    fun <T> lazyUnsafe(initializer: () -> T): Lazy<T> = LauncherUtil.lazyNone(initializer)

    fun sendIntent(context: Context, view: View, pendingIntent: PendingIntent?): Boolean =
        LauncherUtil.sendPendingIntent(context, view, pendingIntent)

    fun tryOpen(context: Context, view: View, pendingIntent: PendingIntent?, fillIn: Intent?): Boolean =
        LauncherUtil.sendPendingIntentWithFillIn(context, pendingIntent, fillIn, view)
}

object PackageUtils {
    fun isPackageInstalled(pm: PackageManager, packageName: String): Boolean = try {
        pm.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

object SearchUtils {
    /** Insertion point of a negative binary search result; found indexes pass through. */
    fun getInsertionIndex(searchResult: Int): Int = LauncherUtil.mirrorNegative(searchResult)
}

object NameFormatter {
    /**
     * A display name from a file-like name: underscores and dashes become spaces and runs of
     * spaces collapse; [capitalize] upper-cases each word's first letter.
     */
    fun format(name: String, capitalize: Boolean): CharSequence {
        val words = name.replace('_', ' ').replace('-', ' ').trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        return words.joinToString(" ") { w ->
            if (capitalize) w.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } else w
        }
    }
}

object ViewUtils {
    fun interpolator(): Interpolator = DecelerateInterpolator(1.5f)

    fun animate(view: View): ViewPropertyAnimator = view.animate().setInterpolator(interpolator())

    /** Shows the view from transparent to opaque over [duration] ms. */
    fun fadeIn(view: View, duration: Long): ViewPropertyAnimator {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        return animate(view).alpha(1f).setDuration(duration)
    }
}

object DrawableUtils {
    /** A mutated copy tinted with [color]; null stays null. */
    fun tint(drawable: Drawable?, color: Int): Drawable? =
        drawable?.constantState?.newDrawable()?.mutate()?.apply { setTintList(ColorStateList.valueOf(color)) }
            ?: drawable?.mutate()?.apply { setTintList(ColorStateList.valueOf(color)) }

    /** Tinted with the theme's primary text color. */
    fun tint(context: Context, drawable: Drawable?): Drawable? {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.textColorPrimary, value, true)
        return tint(drawable, if (value.resourceId != 0) context.getColor(value.resourceId) else value.data)
    }

    /** The icon drawn at [size] pixels square. */
    fun process(drawable: Drawable, size: Int): Drawable =
        BitmapIconDrawable(drawable.toBitmap(size, size)).apply { setBounds(0, 0, size, size) }

    /** A copy whose bounds are [size] square. */
    fun resize(drawable: Drawable, size: Int): Drawable =
        (drawable.constantState?.newDrawable() ?: drawable).mutate().apply { setBounds(0, 0, size, size) }

    /** Phones scroll the wallpaper with the pages; larger screens keep it still. */
    fun shouldOffsetWallpaper(): Boolean = DeviceFlags.isPhone
}

/** Short feedback for the home screen's Google button. */
object Toaster {
    /** Opens the system search; a toast tells when nothing handles it. */
    fun handleGoogleClick(context: Context) {
        try {
            context.startActivity(Intent("android.search.action.GLOBAL_SEARCH").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            show(context, R.string.core_toast_no_search)
        }
    }

    fun handleLongPress(context: Context) = show(context, R.string.core_toast_google_long_press)

    fun handleSecondaryClick(context: Context) = show(context, R.string.core_toast_secondary_click)

    private fun show(context: Context, res: Int) = Toast.makeText(context, res, Toast.LENGTH_SHORT).show()
}

/** Sizes of widgets, from their provider's minimum size (pixels; one cell when unset). */
class WidgetHelper(private val context: Context) {
    fun getWidgetSize(info: AppWidgetProviderInfo): Point {
        val cell = (CELL_DP * context.resources.displayMetrics.density).toInt()
        return Point(info.minWidth.takeIf { it > 0 } ?: cell, info.minHeight.takeIf { it > 0 } ?: cell)
    }

    companion object {
        const val CELL_DP = 40
    }
}

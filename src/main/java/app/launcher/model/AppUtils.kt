/*
 * Collects small shared helpers for error reporting, StrictMode setup, geocoder address naming,
 * calendar math, widget picker checks, billing text, shortcut names and settings intents. Most are
 * stateless top-level functions; the error, StrictMode and widget helpers consult `CrashLogger` or
 * `DeviceFlags`. The helpers that take an `Intent`, a `Calendar` or a StrictMode builder change
 * the object they are given rather than a copy. The `AppUtils` object forwards each call unchanged
 * to its top-level function and adds two thread and debug checks.
 */
package app.launcher.model

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.os.StrictMode
import dralalio.launcher.util.DeviceFlags
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import java.util.Calendar

fun reportErrorWithContext(e: Throwable, context: Context, msg: String? = null) =
    CrashLogger.analytics.report(context, e, msg)
fun reportError(e: Throwable, msg: String? = null) =
    CrashLogger.log(e, msg)

/**
 * Always turns on the five leak and exposure checks; the last three are added only when their
 * `DeviceFlags` switch is true. Returns the same builder, so the caller can keep chaining before
 * `build()`.
 */
fun enableStrictVmPolicy(builder: StrictMode.VmPolicy.Builder): StrictMode.VmPolicy.Builder = builder.apply {
    detectLeakedSqlLiteObjects()
    detectActivityLeaks()
    detectLeakedClosableObjects()
    detectLeakedRegistrationObjects()
    detectFileUriExposure()
    if (DeviceFlags.detectCleartextNetwork) {
        detectCleartextNetwork()
    }
    if (DeviceFlags.detectContentUriWithoutPermission) {
        detectContentUriWithoutPermission()
    }
    if (DeviceFlags.detectCredentialProtectedWhileLocked) {
        detectCredentialProtectedWhileLocked()
    }
}

fun getFirstAddressLine(address: Address) = address.getAddressLine(0)

/**
 * Tries the most local name first and widens step by step. The first address line is used only
 * when every named field is null, and the result is null if that line is also missing.
 */
fun getLocationName(address: Address): String? = (
    address.locality ?: address.subLocality ?: address.featureName ?: address.thoroughfare ?: address.subAdminArea
    ?: address.adminArea ?: getFirstAddressLine(address)
)

/**
 * Moves the calendar in place to midnight of its current date in its own time zone. The fields are
 * set directly, so the date itself stays the same.
 */
fun clearTimeOfDay(calendar: Calendar) {
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
}

/**
 * Converts this Calendar's date to the Julian Day Number.
 *
 * @return  Julian day number
 */
fun Calendar.toJulianDay(): Int {
    val year = get(Calendar.YEAR)
    val month = get(Calendar.MONTH) + 1 // 0-based
    val day = get(Calendar.DAY_OF_MONTH)
    // Integer division truncates toward zero, so this is -1 for January and February and 0 for
    // every later month. Those two months are therefore counted as the end of the previous year.
    val yearShift = (month - 14) / 12
    // Worked example: 2000-01-01 gives 6799*1461/4 = 2483334, plus 11*367/12 = 336, minus
    // 6899/100*3/4 = 51, plus 1, minus 32075. That makes 2451545.
    return (year + 4800 + yearShift) * 1461 / 4 + (month - 2 - yearShift * 12) * 367 / 12 -
            (year + 4900 + yearShift) / 100 * 3 / 4 + day - 32075
}

/**
 * Returns false whenever `reconfigurableWidgets` is off, whatever the provider declares. Otherwise
 * it tests only the hide-from-picker bit of `widgetFeatures`.
 */
fun isHiddenFromPicker(info: AppWidgetProviderInfo) = DeviceFlags.reconfigurableWidgets &&
        (info.widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER) ==
        AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER

fun describeBillingResult(result: BillingResult): String =
    "Billing code ${result.responseCode}: ${result.debugMessage ?: "no message provided"}"

/**
 * Keeps the input order. Entries that are not `AppShortcut` are skipped, and so are shortcuts
 * whose flattened name is null.
 */
fun getComponentNames(list: List<IconSelection>): ArrayList<String> = ArrayList<String>().apply {
    list.forEach { icon: IconSelection ->
        (icon as? AppShortcut)?.run {
            appInfo.componentName.flattenToShortString()?.let(::add)
        }
    }
}

/**
 * The token is passed through `TextUtils.shorten` with 10 so the text does not carry the whole
 * token. All SKUs are joined into one comma-separated field.
 */
fun purchaseToString(purchase: Purchase): String = with(purchase) {
    "Purchase(purchaseToken='${TextUtils.shorten(
        purchaseToken, 10)}', sku='${skus.joinToString()}', purchaseTime=$purchaseTime, orderId='$orderId'" +
            ", isAcknowledged='$isAcknowledged', isAutoRenewing='$isAutoRenewing'" +
            ", purchaseState='$purchaseState'"
}

/**
 * Changes and returns the same intent. New-task and clear-task are always set, and task-on-home
 * only when `taskOnHome` is true.
 */
fun addTaskFlags(intent: Intent, taskOnHome: Boolean = true) = intent.addFlags(
    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).apply {
    if (taskOnHome) {
        addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME)
    }
}

/**
 * Stores the same value twice: once as a direct extra and once inside a bundle under the same key.
 */
fun putFragmentArgs(intent: Intent, fragmentArgsKey: String): Intent = intent.apply {
    val key = ":settings:fragment_args_key"
    putExtra(key, fragmentArgsKey)
    putExtra(":settings:show_fragment_args", Bundle().apply {
        putString(key, fragmentArgsKey)
    })
}

/** The helpers above under the name other files call them by. */
object AppUtils {
    /**
     * Also false on a thread with no looper, because `myLooper()` then cannot equal the main
     * looper.
     */
    val isMainThread: Boolean get() = android.os.Looper.myLooper() == android.os.Looper.getMainLooper()
    val isDebug: Boolean get() = dralalio.launcher.core.LauncherApplication.debuggable

    fun reportErrorWithContext(e: Throwable, context: Context, msg: String? = null) = app.launcher.model.reportErrorWithContext(e, context, msg)
    fun reportError(e: Throwable, msg: String? = null) = app.launcher.model.reportError(e, msg)
    fun enableStrictVmPolicy(builder: StrictMode.VmPolicy.Builder) = app.launcher.model.enableStrictVmPolicy(builder)
    fun getLocationName(address: Address) = app.launcher.model.getLocationName(address)
    fun clearTimeOfDay(calendar: Calendar) = app.launcher.model.clearTimeOfDay(calendar)
    fun toJulianDay(calendar: Calendar) = calendar.toJulianDay()
    fun isHiddenFromPicker(info: AppWidgetProviderInfo) = app.launcher.model.isHiddenFromPicker(info)
    fun describeBillingResult(result: BillingResult) = app.launcher.model.describeBillingResult(result)
    fun getComponentNames(list: List<IconSelection>) = app.launcher.model.getComponentNames(list)
    fun purchaseToString(purchase: Purchase) = app.launcher.model.purchaseToString(purchase)
    fun addTaskFlags(intent: Intent, taskOnHome: Boolean = true) = app.launcher.model.addTaskFlags(intent, taskOnHome)
    fun putFragmentArgs(intent: Intent, fragmentArgsKey: String) = app.launcher.model.putFragmentArgs(intent, fragmentArgsKey)
}

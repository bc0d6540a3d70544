/*
 * Gathers stateless launcher helpers in one object: main-thread assertions, starting choosers,
 * home screens and pending intents with view-based launch options, reading pin requests and widget
 * previews, haptic feedback gated by system settings, coroutine retry loops with doubling delays,
 * storage and package queries, and drawing a RemoteViews preview into a bitmap. The object holds
 * no mutable fields, and several helpers read system settings or system services on every call.
 * Most launch helpers get their ActivityOptions bundle from ActivityOptionsHelper and report a
 * missing activity through ErrorReporter instead of throwing. openHomeSettings falls back to
 * launchHomeThroughFakeActivity when the settings screen cannot be started.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetProviderInfo
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Environment
import android.os.Looper
import android.os.Parcelable
import android.os.TransactionTooLargeException
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.ItemModel
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.FakeActivity
import dralalio.launcher.ui.HomeActivity
import common.ErrorReporter
import common.VersionCodes
import common.addTaskFlags
import common.getViewBounds
import common.logException
import java.util.Collections
import kotlinx.coroutines.delay

object LauncherUtil {

    /**
     * Inverts the -(point + 1) encoding that binarySearch returns for a missing key: -1 becomes 0,
     * -5 becomes 4, non-negative values pass through, and Int.MIN_VALUE becomes Int.MAX_VALUE
     * without overflow.
     */
    fun mirrorNegative(n: Int): Int {
        return if (n < 0) -(n + 1) else n
    }

    private fun isCurrentLooper(looper: Looper): Boolean {
        return Looper.myLooper() == looper
    }

    /**
     * Throws IllegalStateException only after LauncherApplication reports it is initialized and
     * the caller is off the main looper, so every call passes before initialization.
     */
    fun checkOnMainThread() {
        check(!(LauncherApplication.isInitialized && !isCurrentLooper(Looper.getMainLooper())))
    }

    /**
     * Mirrors checkOnMainThread: throws only after initialization, and only when called on the
     * main looper.
     */
    fun checkNotOnMainThread() {
        check(!(LauncherApplication.isInitialized && isCurrentLooper(Looper.getMainLooper())))
    }

    fun Context.isCurrentPackageHome(): Boolean {
        // Resolves the HOME intent with no flags and compares the resolved package with this one,
        // so the result is false when nothing resolves.
        val resolveInfo: ResolveInfo? = packageManager.resolveActivity(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
            0,
        )


        // Any exception while reading the resolved info is logged and treated as being home.
        return try {
            resolveInfo?.activityInfo != null && packageName == resolveInfo.activityInfo.packageName
        } catch (e: Exception) {
            e.logException()
            true
        }
    }

    /**
     * Wraps the intent in a system chooser and applies task flags according to startNewTask. A
     * missing handler shows ErrorReporter's fallback instead of throwing. The default bundle is
     * computed from the context on each call that omits it.
     */
    fun startChooser(
        context: Context,
        intent: Intent,
        bundle: Bundle? = ActivityOptionsHelper.defaultBundle(context),
        startNewTask: Boolean = true,
    ) {
        try {
            // A null title leaves the chooser with the system's default heading.
            val chooser = Intent.createChooser(intent, null)
            chooser.addTaskFlags(startNewTask)
            context.startActivity(chooser, bundle)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showFallback(context)
        }
    }

    /**
     * Uses launch options from the view, which may be null, unlike the default bundle startChooser
     * would otherwise use.
     */
    fun Context.startChooserFromView(intent: Intent, view: View) {
        startChooser(this, intent, ActivityOptionsHelper.fromView(view))
    }

    /**
     * Calls the hidden StatusBarManager.expandNotificationsPanel by reflection on the "statusbar"
     * service. Any exception is only printed, so the panel can stay closed without the caller
     * knowing.
     */
    @SuppressLint("PrivateApi", "WrongConstant")
    fun Context.expandNotifications() {
        try {
            Class.forName("android.app.StatusBarManager")
                .getMethod("expandNotificationsPanel")
                .invoke(getSystemService("statusbar"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false for a null or cancelled PendingIntent and true once send returns. Without
     * DeviceFlags.supportsSendOptions, plain send() is used and both fillInIntent and the view are
     * ignored.
     */
    fun sendPendingIntent(
        context: Context,
        view: View,
        pendingIntent: PendingIntent?,
        fillInIntent: Intent? = null,
    ): Boolean {
        if (pendingIntent == null) {
            return false
        }

        return try {
            if (DeviceFlags.supportsSendOptions) {
                // The three nulls are the completion callback, handler and required permission,
                // and the view supplies the launch options.
                pendingIntent.send(context, 0, fillInIntent, null, null, null, ActivityOptionsHelper.fromView(view))
            } else {
                pendingIntent.send()
            }
            true
        } catch (e: PendingIntent.CanceledException) {
            false
        }
    }

    /**
     * Same results as sendPendingIntent, with fillInIntent required and the view passed last:
     * false for null or CanceledException, true otherwise.
     */
    fun sendPendingIntentWithFillIn(
        context: Context,
        pendingIntent: PendingIntent?,
        fillInIntent: Intent?,
        view: View,
    ): Boolean {
        if (pendingIntent == null) {
            return false
        }

        if (DeviceFlags.supportsSendOptions) {
            try {
                pendingIntent.send(context, 0, fillInIntent, null, null, null, ActivityOptionsHelper.fromView(view))
            } catch (e: PendingIntent.CanceledException) {
                return false
            }
        } else {
            try {
                pendingIntent.send()
            } catch (e: PendingIntent.CanceledException) {
                return false
            }
        }
        return true
    }

    /**
     * Starts this package's own home activity in a new task. An enter animation id of 0 means no
     * enter animation, while the current screen fades out.
     */
    fun Context.startHomeWithFade() {
        val homeIntent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
            .setPackage(packageName)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val bundle = ActivityOptions.makeCustomAnimation(
            this,
            0,
            android.R.anim.fade_out,
        ).toBundle()
        startActivity(homeIntent, bundle)
    }

    /**
     * Returns true when the extra is absent or is an instance of type, so only a present
     * Parcelable of another type yields false.
     */
    fun Intent.hasExtraOfType(key: String?, type: Class<*>): Boolean {
        val parcelable = getParcelableExtra<Parcelable>(key)
        return parcelable == null || type.isInstance(parcelable)
    }

    /**
     * Null when the extra is missing or holds something other than a PinItemRequest.
     */
    val Intent.pinItemRequest: LauncherApps.PinItemRequest?
        get() = getParcelableExtra<Parcelable>(LauncherApps.EXTRA_PIN_ITEM_REQUEST) as? LauncherApps.PinItemRequest

    // Finds an immediate preview view for a given pin item request
    val LauncherApps.PinItemRequest.previewViews: RemoteViews?
        get() {
            // Looks only under the "appWidgetPreview" key of the request's extras, and a missing
            // bundle or a value of another type both give null.
            val extras = getExtras()
            if (extras != null) {
                val views = extras.get("appWidgetPreview")
                if (views is RemoteViews) {
                    return views
                }
            }
            return null
        }

    /**
     * Enables FakeActivity, starts a generic HOME intent in a new task, then returns FakeActivity
     * to its manifest default state. The reset happens as soon as startActivity returns.
     * DONT_KILL_APP keeps this process alive across both component changes.
     */
    private fun launchHomeThroughFakeActivity(context: Context) {
        try {
            val pm = context.packageManager
            val fakeHomeComponentName = ComponentName(context, FakeActivity::class.java)

            pm.setComponentEnabledSetting(
                fakeHomeComponentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP,
            )

            // Launch the home intent.
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)

            pm.setComponentEnabledSetting(
                fakeHomeComponentName,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP,
            )
        } catch (e: ActivityNotFoundException) {
            // A missing HOME handler only shows the fallback, while any other exception is also
            // reported.
            ErrorReporter.showFallback(context)
        } catch (e: Exception) {
            ErrorReporter.showFallback(context)
            ErrorReporter.reportError(e)
        }
    }

    /**
     * Opens the system default-home settings in a new task and passes the view's bounds as
     * sourceBounds when a view is given.
     */
    fun Context.openHomeSettings(view: View?) {
        var settingsOpened = false

        val intent = Intent(Settings.ACTION_HOME_SETTINGS)
        intent.addTaskFlags()
        intent.sourceBounds = view?.getViewBounds()
        // fromView can return null, and the context's default bundle fills in then.
        val bundle = ActivityOptionsHelper.fromView(view) ?: ActivityOptionsHelper.defaultBundle(this)

        try {
            startActivity(intent, bundle)
            settingsOpened = true
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showNoActivityError(this)
        } catch (e: Exception) {
            ErrorReporter.reportErrorWithContext(this, e)
        }

        // settingsOpened becomes true only after startActivity returns, so the fake-home
        // fallback runs only when opening home settings threw.
        if (!settingsOpened) {
            // The settings screen could not be opened, so let the system ask for the home app
            launchHomeThroughFakeActivity(this)
        }
    }

    /**
     * Returns null instead of throwing when getPackageInfo reports the package as not found,
     * including packages hidden from this app by package visibility.
     */
    fun PackageManager.findApplicationInfo(packageName: String): ApplicationInfo? {
        return try {
            getPackageInfo(packageName, 0).applicationInfo
        } catch (ignored: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Removes each entry by binary search, so the list must already be sorted by the same
     * comparator. Each entry removes at most one element, and removals keep the rest sorted for
     * later searches. Example: [1, 3, 5, 7] minus [3, 4] finds 3 at index 1 and removes it, while
     * 4 gives a negative index and is skipped.
     */
    fun <T> MutableList<T>.removeSortedItems(
        itemsToRemove: List<T>,
        comparator: Comparator<in T>,
    ) {
        for (item in itemsToRemove) {
            val index = Collections.binarySearch(this, item, comparator)
            if (index >= 0) {
                removeAt(index)
            }
        }
    }

    /**
     * Returns serial unchanged unless it equals -1, which throws EntityException. Every other
     * value, including other negatives, passes.
     */
    fun requireValidSerial(serial: Long) =
        serial.takeIf { it != -1L } ?: throw EntityException("serial number invalid")

    /**
     * Returns the long version code through VersionCodes, or 0 when the package is not found.
     * Other exceptions propagate.
     */
    fun PackageManager.getVersionCode(packageName: String): Long {
        try {
            return VersionCodes.longVersionCode(
                getPackageInfo(packageName, 0),
            )
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return 0
    }

    /**
     * Returns true only when a vibration was requested. It checks the settings first, then the
     * hardware, then picks an effect from the device flags: a predefined click, else a waveform,
     * else a plain 30 ms pulse.
     */
    fun Context.vibrate(): Boolean {
        if (!isVibrationEnabled) {
            return false
        }

        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        if (!vibrator.hasVibrator()) {
            // Do not vibrate if there is no vibrator.
            return false
        }

        if (DeviceFlags.predefinedVibration) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
        } else if (DeviceFlags.waveformVibration) {
            // Timings alternate off and on: wait 0 ms, vibrate 10 ms, pause 20 ms, vibrate 30 ms,
            // and -1 means no repeat.
            vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 10, 20, 30), -1))
        } else {
            vibrator.vibrate(30)
        }

        return true
    }

    /**
     * Prefers the "vibrate_on" system setting, uses HAPTIC_FEEDBACK_ENABLED only when that setting
     * is missing, and defaults to enabled when neither exists. A present value other than 1
     * disables vibration.
     */
    private val Context.isVibrationEnabled: Boolean
        get() {
            val contentResolver = contentResolver
            val vibrateOnSetting =
                contentResolver.getSystemSettingBoolean("vibrate_on")
            return vibrateOnSetting
                ?: contentResolver.getSystemSettingBoolean(Settings.System.HAPTIC_FEEDBACK_ENABLED)
                ?: true
        }

    /**
     * Inspects only the direct cause, not e itself or deeper causes.
     */
    fun isBinderFailure(e: Exception): Boolean {
        return e.cause is TransactionTooLargeException || e.cause is DeadObjectException
    }

    /**
     * Runs a substring test of the raw setting for either the full or the short flattened
     * component name. A null setting yields false.
     */
    fun isComponentListedInSecureSetting(context: Context, componentClass: Class<*>, settingName: String): Boolean {
        val value = Settings.Secure.getString(context.contentResolver, settingName)
        if (value != null) {
            val componentName = ComponentName(context, componentClass)
            if (value.contains(componentName.flattenToString()) ||
                value.contains(componentName.flattenToShortString())
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Runs block with attempt numbers from 0 to times - 1 and stops after the first run that does
     * not throw BRException. Other exceptions propagate at once. The block's result is never
     * returned, and a BRException on the last attempt is swallowed. With times of 1 the loop is
     * skipped and block runs once with attempt 0.
     */
    suspend fun <T> retryBillingOperation(
        times: Int = Int.MAX_VALUE,
        initialDelayMillis: Long = 500, // Initial delay is 500ms
        maxDelayMillis: Long = 64_000, // Maximum delay of 64 seconds
        block: suspend (attempt: Int) -> T,
    ) {
        var currentDelay = initialDelayMillis

        // Execute up to times - 1 attempts
        repeat(times - 1) { attempt ->
            try {
                block(attempt)
                return // Return if successful
            } catch (exception: BRException) {
            }

            // Apply exponential backoff
            delay(currentDelay)
            // With the defaults, waits go 500, 1000, 2000 ms and onward to 32000, then 64000 ms
            // for every later wait, because doubling is capped at maxDelayMillis.
            currentDelay = (currentDelay * 2.0).toLong().coerceAtMost(maxDelayMillis)
        }

        try {
            block(times - 1) // Last attempt
        } catch (exception: BRException) {
        }
    }

    /**
     * Returns the first successful result, or null when shouldRetry rejects an exception or when
     * every attempt fails. It catches every Exception, CancellationException included, so
     * shouldRetry also decides for those.
     */
    suspend fun <T> retryExponentialBackoff(
        times: Int,
        initialDelayMillis: Long,
        maxDelayMillis: Long,
        shouldRetry: (Exception) -> Boolean,
        block: suspend (attempt: Int) -> T,
    ): T? {
        var currentDelay = initialDelayMillis

        // Execute up to times - 1 attempts
        repeat(times - 1) { attempt ->
            try {
                return block(attempt) // Return if successful
            } catch (exception: Exception) {
                if (shouldRetry(exception).not()) {
                    return null // Return null immediately if retry is not allowed
                }
            }

            // Apply exponential backoff
            delay(currentDelay)
            // Example: with times 3, an initial delay of 100 and a max of 250, attempts 0 and 1
            // are followed by waits of 100 and 200 ms, then attempt 2 runs as the last try.
            currentDelay = (currentDelay * 2.0).toLong().coerceAtMost(maxDelayMillis) // Exponential backoff
        }

        return try {
            block(times - 1) // Last attempt
        } catch (exception: Exception) {
            if (shouldRetry(exception)) {
                null // Retry would be allowed, but we're out of retries
            } else {
                null // Not allowed to retry
            }
        }
    }

    /**
     * True only for an explicit MAIN intent whose sole category is LAUNCHER, with no data and no
     * extras. Null categories fail the size check, and an empty extras bundle still counts as
     * plain.
     */
    fun isPlainLauncherIntent(intent: Intent?): Boolean {
        return intent != null && intent.action == Intent.ACTION_MAIN && intent.component != null &&
            intent.categories?.size == 1 && intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            TextUtils.isEmpty(intent.dataString) &&
            intent.extras?.keySet().isNullOrEmpty()
    }

    /**
     * Checks the primary external storage directly when it is removable. Otherwise it reports
     * whether the first removable volume among this app's external files directories is mounted.
     * Any exception is logged and gives false.
     */
    fun Context.isRemovableStorageMounted(): Boolean {
        return try {
            if (!Environment.isExternalStorageRemovable()) {
                // Look for a removable storage among the app's external directories
                val storageDirectories = getExternalFilesDirs(null)
                // Entries can be null for volumes that are not available, so they are skipped.
                val primaryStorage = storageDirectories?.firstOrNull {
                    it?.let { dir -> Environment.isExternalStorageRemovable(dir) } == true
                }
                if (primaryStorage != null) {
                    Environment.getExternalStorageState(primaryStorage) == Environment.MEDIA_MOUNTED
                } else {
                    false
                }
            } else {
                Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            }
        } catch (e: Exception) {
            e.logException()
            false
        }
    }

    /**
     * Schedules HomeActivity about 100 ms ahead by wall-clock time, then ends the process with
     * System.exit(0). The alarm is set first because nothing runs after exit. FLAG_CANCEL_CURRENT
     * replaces any earlier pending intent with the same request code. Without an AlarmManager the
     * process keeps running and only the fallback is shown.
     */
    fun Context.restartApp() {
        val alarmManager = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

        if (alarmManager != null) {
            alarmManager.set(
                AlarmManager.RTC,
                System.currentTimeMillis() + 100,
                PendingIntent.getActivity(
                    this,
                    15476,
                    Intent(this, HomeActivity::class.java),
                    PendingIntent.FLAG_CANCEL_CURRENT,
                ),
            )
            System.exit(0)
        } else {
            ErrorReporter.showFallback(this)
        }
    }

    /**
     * Uses the text as both the clip label and the content, then confirms with a short toast.
     */
    fun copyToClipboard(context: Context, text: CharSequence) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(text, text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(
            context,
            R.string.dialog_debug_copied_text_confirmation,
           Toast.LENGTH_SHORT,
        ).show()
    }

    /**
     * Creates a lazy without synchronization, so concurrent first reads may run initializer more
     * than once.
     */
    fun <T> lazyNone(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

    /**
     * Inflates the RemoteViews into a throwaway FrameLayout parent and measures it exactly at the
     * widget size from the item's widget helper. It then lays the view out and draws it into a new
     * ARGB_8888 bitmap. Returns null if inflation, measuring or layout throws.
     */
    fun renderWidgetPreview(
        item: ItemModel,
        activity: Activity,
        widgetPreviewView: RemoteViews,
        info: AppWidgetProviderInfo,
        previewSize: Int,
    ): Bitmap? {
        val widgetSize = item.widgetHelper.getWidgetSize(info)
        val width = widgetSize.x
        val height = widgetSize.y

        val preview: View
        val previewWidth: Int
        var previewHeight: Int
        try {
            preview = widgetPreviewView.apply(activity, FrameLayout(activity))

            preview.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
            )

            previewWidth = preview.measuredWidth
            previewHeight = preview.measuredHeight
            preview.layout(0, 0, previewWidth, previewHeight)
        } catch (e: Exception) {
            return null
        }

        val bitmap: Bitmap
        val scale: Float
        // Draws at full size when previewSize is below 1 or not smaller than the measured width.
        // Otherwise it scales to previewSize wide and keeps the height in proportion. Example: a
        // 400×200 preview with previewSize 100 gives scale 0.25 and a 100×50 bitmap, while
        // previewSize 400 or 500 keeps 400×200.
        if (previewSize < 1 || previewWidth - 1 < previewSize) {
            bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888)
            scale = 1f
        } else {
            // Scale the preview to the provided preview size.
            scale = previewSize / previewWidth.toFloat()
            previewHeight = (previewHeight * scale).toInt()
            bitmap = Bitmap.createBitmap(previewSize, previewHeight, Bitmap.Config.ARGB_8888)
        }

        val c = Canvas(bitmap)
        c.scale(scale, scale)
        preview.draw(c)
        c.setBitmap(null)
        return bitmap
    }

    /**
     * True on Huawei devices unless the EMUI property reads as empty, which getSystemProperty
     * returns for an unset property. A reflection failure returns null, which counts as EMUI here.
     */
    val isHuaweiEmui: Boolean
        get() = isHuawei && getSystemProperty("ro.build.version.emui").let { it == null || it.isNotEmpty() }

    /**
     * Yields true only for a stored value of 1, and null when the setting is missing or not an
     * integer, so callers can chain fallbacks with ?:.
     */
    private fun ContentResolver.getSystemSettingBoolean(property: String): Boolean? {
        return try {
            Settings.System.getInt(this, property) == 1
        } catch (ignore: Settings.SettingNotFoundException) {
            null
        }
    }

    /**
     * Reads the property through the hidden SystemProperties.get by reflection. An unset or empty
     * property comes back as "", and a reflection failure is reported and gives null, so the two
     * cases stay distinguishable.
     */
    private fun getSystemProperty(name: String): String? {
        return try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getDeclaredMethod("get", String::class.java)
            val result = get.invoke(
                null,
                name,
            ) as String?

            if (result.isNullOrEmpty()) {
                ""
            } else {
                result
            }
        } catch (e: Exception) {
            ErrorReporter.reportError(e)
            null
        }
    }

    /**
     * Compares Build.MANUFACTURER case-insensitively.
     */
    private val isHuawei: Boolean
        get() = Build.MANUFACTURER.equals("huawei", ignoreCase = true)
}

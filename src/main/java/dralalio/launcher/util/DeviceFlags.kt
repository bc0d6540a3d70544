/*
 * Reports what the platform release and screen support, recomputing every value on each read
 * because all members are getters and nothing is cached. Release flags compare SDK_INT with a
 * version code. Screen flags read the configuration of the system Resources rather than that of an
 * activity.
 */
package dralalio.launcher.util

import android.app.ActivityManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Looper

/** What the running device and platform version support, read when asked. */
object DeviceFlags {
    private val sdk get() = Build.VERSION.SDK_INT
    /**
     * Fetched again on every access, so each screen flag reads the configuration as it is now.
     */
    private val config: Configuration get() = Resources.getSystem().configuration

    /**
     * Each release flag is true from the named release on; for example, on SDK 28 the N, O and P
     * checks pass and the Q checks fail.
     */
    val supportsSendOptions get() = sdk >= Build.VERSION_CODES.M
    val predefinedVibration get() = sdk >= Build.VERSION_CODES.Q
    val waveformVibration get() = sdk >= Build.VERSION_CODES.O
    val canLoadLargeIcons get() = sdk >= Build.VERSION_CODES.M
    val supportsGroupConversationFlag get() = sdk >= Build.VERSION_CODES.P
    val supportsConversationTitle get() = sdk >= Build.VERSION_CODES.N
    /**
     * A background thread without a Looper gets null here, which never equals the main Looper, so
     * the result is false.
     */
    val isMainThread get() = Looper.myLooper() == Looper.getMainLooper()
    /** Automated UI exercisers must not be stopped by permission dialogs. */
    val skipPermissionRequests get() = ActivityManager.isUserAMonkey()
    val hasRuntimePermissions get() = sdk >= Build.VERSION_CODES.M
    val isExtendedThemingSupported get() = sdk >= Build.VERSION_CODES.O_MR1
    val isWallpaperPermissionRequired get() = sdk >= Build.VERSION_CODES.N
    val isSystemDarkSupported get() = sdk >= Build.VERSION_CODES.Q
    val isFollowSystemSupported get() = sdk >= Build.VERSION_CODES.P
    /**
     * This flag and gestureInsets split at Q, so exactly one of them is true on any device.
     */
    val legacyInsets get() = sdk < Build.VERSION_CODES.Q
    val gestureInsets get() = sdk >= Build.VERSION_CODES.Q
    val detectCleartextNetwork get() = sdk >= Build.VERSION_CODES.M
    val detectContentUriWithoutPermission get() = sdk >= Build.VERSION_CODES.O
    val detectCredentialProtectedWhileLocked get() = sdk >= Build.VERSION_CODES.Q
    val reconfigurableWidgets get() = sdk >= Build.VERSION_CODES.P

    val isRound get() = config.isScreenRound
    /**
     * Needs exact dp equality, for example 360 by 360.
     */
    val isSquare get() = config.screenWidthDp == config.screenHeightDp
    /**
     * This and isTablet split at a smallest width of 600dp, so exactly one holds: 599dp is a phone
     * and 600dp is a tablet.
     */
    val isPhone get() = config.smallestScreenWidthDp < 600
    val isTablet get() = config.smallestScreenWidthDp >= 600
    val isLandscape get() = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    /** Foldables declare their folded area in the framework's resources. */
    val isFoldable: Boolean
        get() {
            val res = Resources.getSystem()
            // getIdentifier returns 0 when the resource is missing, and the check comes before
            // getString so no lookup is made with an invalid id.
            val id = res.getIdentifier("config_foldedArea", "string", "android")
            return id != 0 && res.getString(id).isNotEmpty()
        }
    /**
     * The infix and binds tighter than >=, so the size bits are masked first; both the LARGE and
     * XLARGE size classes pass.
     */
    val isLargeScreen get() =
        config.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

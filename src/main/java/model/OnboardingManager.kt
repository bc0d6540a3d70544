/*
 * Keeps one Long bitmask in SharedPreferences that records which onboarding prompts are done, and
 * serves those prompts to the dialog manager as their provider. A set bit means done or
 * suppressed. isEnabled maps each prompt type to its bit through shouldShow, and createDialog
 * builds the prompt; five of the seven positive actions set that prompt's bit. syncWithLauncher
 * matches bits to launcher settings before registering, and the bundle prompt can clear a group of
 * bits so those prompts return. Every bit change goes through setFlag, which saves at once.
 */
package model

import android.content.SharedPreferences
import androidx.core.content.edit
import app.launcher.model.AlphabetOnboardingDialog
import app.launcher.model.FirstRunPage
import app.launcher.model.PromptType
import common.LauncherFlags
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.ItemModel
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.dialog.DialogRequest
import dralalio.launcher.util.SwitchCaseException

/**
 * launcher supplies the prefs, dialog manager, dialogs, tracker and remote config; appState only
 * gates flags that contain bit 1.
 */
class OnboardingManager(
    private val launcher: ItemModel,
    private val appState: PurchaseState
) : PromptProvider {
    private val prefs: SharedPreferences = launcher.prefs
    private val dialogManager: DialogManager = launcher.dialogManager

    /**
     * Test mode skips the stored value and starts from 952 = 512+256+128+32+16+8, the same default
     * used when nothing is stored, so among the mapped bits only 64 starts clear.
     */
    private var flags = if (!LauncherFlags.instance.isTestMode) {
        prefs.getLong("dralalio.launcher.key.ONBOARDING_FLAGS", 952L)
    } else 952L

    private fun registerDialogs() {
        // 0xf8 = 8+16+32+64+128; when all five are set nothing is registered, even if bit 256 or
        // 512 is still clear.
        if (flags.and(0xf8L) == 0xf8L) {
            return // Skip. These onboardings have all been completed.
        }

        // All seven types are registered as soon as any of the five bits is clear; isEnabled then
        // reports, type by type, which ones are pending.
        dialogManager.register(PromptType.LEFT_ALPHABET_ONBOARDING, this)
        dialogManager.register(PromptType.HIDE_APPS_ONBOARDING, this)
        dialogManager.register(PromptType.NOTIFICATION_ONBOARDING, this)
        dialogManager.register(PromptType.ONBOARDING_BUNDLE, this)
        dialogManager.register(PromptType.SEARCH_GESTURE_CHANGED, this)
        dialogManager.register(PromptType.FAMILIARIZE_ONBOARDING, this)
        dialogManager.register(PromptType.SETTINGS_ONBOARDING, this)
    }

    private fun setFlag(flag: Long, isSet: Boolean) {
        // Returns early when the bits already match isSet, so repeated calls neither write prefs
        // nor re-register. A partly set multi-bit mask counts as not set.
        if ((flags.and(flag) == flag) == isSet) {
            return // Nothing to change
        }

        flags = if (isSet) {
            flags.or(flag)
        } else {
            // inv() keeps every other bit: clearing 16 from 952 gives 936.
            flags.and(flag.inv())
        }

        // Each real change is written at once, not batched.
        saveFlags()

        // The notification or hide-apps prompt is registered again whenever its bit changes, in
        // either direction.
        if (flag == 16L) {
            dialogManager.register(PromptType.NOTIFICATION_ONBOARDING, this)
        } else if (flag == 8L) {
            dialogManager.register(PromptType.HIDE_APPS_ONBOARDING, this)
        }
    }

    fun enableFlag(flag: Long) = setFlag(flag, true)

    /**
     * core-ktx edit applies asynchronously by default.
     */
    fun saveFlags() = prefs.edit {
        putLong("dralalio.launcher.key.ONBOARDING_FLAGS", flags)
    }

    // Bit 1 additionally depends on the purchase state
    fun shouldShow(flag: Long): Boolean {
        // With flags 952, shouldShow(16) is false and shouldShow(64) is true. A flag with bit 1
        // shows only in premium state.
        return flags.and(flag) != flag && (flag.and(1L) == 0L || appState.state.isPremium)
    }

    /**
     * Types without a bit throw SwitchCaseException instead of returning false.
     */
    override fun isEnabled(type: PromptType): Boolean = when (type) {
        PromptType.HIDE_APPS_ONBOARDING -> shouldShow(8L)
        PromptType.NOTIFICATION_ONBOARDING -> shouldShow(16L)
        PromptType.LEFT_ALPHABET_ONBOARDING -> shouldShow(32L)
        PromptType.ONBOARDING_BUNDLE -> shouldShow(64L)
        PromptType.SEARCH_GESTURE_CHANGED -> shouldShow(128L)
        PromptType.FAMILIARIZE_ONBOARDING -> shouldShow(256L)
        PromptType.SETTINGS_ONBOARDING -> shouldShow(512L)
        else -> throw SwitchCaseException(type)
    }

    fun syncWithLauncher(container: AppContainer) {
        // No flags are stored before the first sync.
        val firstSync = !prefs.contains("dralalio.launcher.key.ONBOARDING_FLAGS")
        // Must come after firstSync is read: any setFlag that changes a bit saves the key, so
        // prefs.contains would then be true. HOME_SEARCH false sets bit 128; true clears it, so
        // the gesture prompt becomes pending.
        setFlag(128L, !prefs.getBoolean("dralalio.launcher.key.HOME_SEARCH", false))
        // An optimized app list marks the hide-apps prompt done; turning optimization off clears
        // bit 8 again.
        setFlag(8L, container.appState.settings.isOptimizeAppList)
        // The first sync arms the left alphabet prompt; once its button is pressed it stays done.
        if (firstSync) setFlag(32L, false)

        // Done again on every sync. Only the bundle prompt clears 16, 256 or 512, and its 824 mask
        // lacks 64.
        enableFlag(64L)
        enableFlag(16L)
        enableFlag(512L)
        enableFlag(256L)

        // Registers last, so the 0xf8 check sees the synced bits.
        registerDialogs()
    }

    /** Starts onboarding once the first-run pages are done: the first sync with the launcher. */
    fun start() = syncWithLauncher(launcher as AppContainer)

    override fun createDialog(type: PromptType, host: PromptDialog.Host): PromptDialog {
        return when (type) {
            PromptType.HIDE_APPS_ONBOARDING -> {
                // Its action leaves bit 8 alone here; the bit follows isOptimizeAppList on the
                // next sync.
                PromptDialog(host,
                    title = R.string.hide_apps_optimize_app_list,
                    positiveButton = R.string.button_sure,
                    drawableRes = R.drawable.ic_clean_up_24dp,
                    onPositive = { _, _ ->
                        host.activity.appList.optimize()
                    }
                )
            }

            PromptType.NOTIFICATION_ONBOARDING -> {
                PromptDialog(host,
                    title = R.string.notification_onboarding_title,
                    positiveButton = R.string.button_enable,
                    drawableRes = R.drawable.ic_message_24dp,
                    onPositive = { _, _ ->
                        host.activity.notificationAccess.requestAccess()
                    }
                )
            }

            // Bit 32 is set right after the follow-up alphabet dialog is requested.
            PromptType.LEFT_ALPHABET_ONBOARDING -> PromptDialog(host,
                title = R.string.left_alphabet_onboarding_message,
                positiveButton = R.string.button_okay,
                drawableRes = R.drawable.ic_arrow_back_24dp,
                onPositive = { _, _ ->
                    launcher.dialogs.show(DialogRequest { request, context ->
                        AlphabetOnboardingDialog(context, request)
                    })
                    enableFlag(32L)
                }
            )

            PromptType.ONBOARDING_BUNDLE -> {
                PromptDialog(host,
                    title = R.string.onboarding_bundle,
                    positiveButton = R.string.button_show_me_how,
                    drawableRes = R.drawable.ic_light_bulb_24dp,
                    onPositive = { _, _ ->
                        enableFlag(64L)
                        launcher.tracker.track("onboarding_open_bundle")

                        val flags = if (LauncherFlags.instance.isFullBundle) {
                            // The full bundle resets every bundled prompt: 824 = 512+256+32+16+8.
                            824L
                        } else {
                            // Otherwise remote config picks the subset; null falls back to 56 =
                            // 8+16+32.
                            launcher.remoteConfig.getLong("onboarding_bundle_flags") ?: 56L
                        }

                        // Reset every bundled onboarding that is selected in flags
                        repeat(10) {
                            // Shifts 0 to 9 cover bits 1 through 512.
                            val flag = 1L shl it

                            // Only bits in both 824 and the chosen mask are cleared. With 56 that
                            // is 8, 16 and 32; bit 64, set just above, stays set.
                            if (flag.and(824L) == flag && flag.and(flags) == flag) {
                                setFlag(flag, false)
                            }
                        }

                        registerDialogs()
                    }
                )
            }

            // Acknowledging sets bit 128; once 8 through 128 are all set, registerDialogs
            // registers nothing.
            PromptType.SEARCH_GESTURE_CHANGED -> {
                PromptDialog(host,
                    title = R.string.pref_search_gesture_change_message,
                    positiveButton = R.string.button_great,
                    drawableRes = R.drawable.ic_arrow_upward_24dp,
                    onPositive = { _, _ ->
                        enableFlag(128L)
                        registerDialogs()
                    }
                )
            }

            PromptType.FAMILIARIZE_ONBOARDING -> {
                PromptDialog(host,
                    title = R.string.familiarize_onboarding_message,
                    positiveButton = R.string.button_alright,
                    drawableRes = R.drawable.ic_trending_up_24dp,
                    onPositive = { _, _ ->
                        enableFlag(256L)
                    }
                )
            }

            PromptType.SETTINGS_ONBOARDING -> {
                PromptDialog(host,
                    title = R.string.settings_onboarding_message,
                    positiveButton = R.string.button_great,
                    drawableRes = R.drawable.settings_gear,
                    onPositive = { _, _ ->
                        launcher.dialogs.show(DialogRequest { request, context ->
                            AlphabetOnboardingDialog(context, request)
                        })
                        enableFlag(512L)
                    }
                )
            }

            else -> throw SwitchCaseException(type)
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so flags, prefs and dialogManager are ready
     * here; firstRunPage below is set to null after this block runs.
     */
    init {
        registerDialogs()
    }

    /** The first-run page in progress, if any. */
    private var firstRunPage: FirstRunPage? = null

    companion object {
        /** At home start: the first-run pages until the boot state is saved, then the onboarding sync. */
        fun onHomeStarted(app: AppContainer) {
            val onboarding = app.getOnboarding()
            // Any BOOT_STATE other than 1, including the missing default 0, means the first run is
            // not finished.
            if (app.getPreferences().getInt("dralalio.launcher.key.BOOT_STATE", 0) != 1) {
                // A recreated home activity shows the running first run again instead of starting another.
                onboarding.firstRunPage?.let { app.getDialogManager().showPage(it) }
                    ?: run { onboarding.firstRunPage = FirstRunPage(app, false) }
            } else {
                // After the first run, every home start syncs the flags again.
                onboarding.syncWithLauncher(app)
            }
        }
    }
}

/*
 * Links one preference entry to the shared app state in AppContainer: on construction it takes
 * that state's context, preferences and a remote-config flag, and registers itself for
 * preference-change callbacks. Subclasses build the visible item and may override getChildren, and
 * onDestroy unregisters the listener and then destroys each child in turn. The pro helpers route
 * clicks and toggles through one check that either runs the supplied action or shows the pro
 * dialog.
 */
package app.launcher.model

import android.content.Context
import android.content.SharedPreferences
import common.PreferenceItem
import common.PreferenceScreen
import common.SettingsItem
import dralalio.launcher.core.AppContainer
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.settings.SettingsScreen
import dralalio.launcher.ui.BaseActivity
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference

/**
 * Controller/mediator between the actual preference and the model.
 */
abstract class PreferenceController(private val owner: AppContainer, protected val key: String) :
    SharedPreferences.OnSharedPreferenceChangeListener {
    protected val context: Context
    private val children: List<PreferenceController>
    protected val prefs: SharedPreferences
    private val valueCentric: Boolean

    init {
        context = owner.context
        children = emptyList()
        prefs = owner.prefs
        // A missing config value gives null, so the flag falls back to true.
        valueCentric = owner.remoteConfig.findBoolean("value_centric_descriptions") ?: true
        // Callbacks can arrive from construction onward, so onDestroy must be called to stop them.
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    abstract fun buildItem(listener: PreferenceItem.PreferenceItemListener): PreferenceItem?
    open fun onViewBound() {}
    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {}
    open fun onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        // Goes through getChildren, not the field, so children from a subclass override are
        // destroyed too.
        for (controller in getChildren()) {
            controller.onDestroy()
        }
    }

    protected fun getOwner(): AppContainer = owner

    protected val isValueCentric: Boolean
        get() = valueCentric

    open fun getChildren(): List<PreferenceController> {
        return children
    }

    fun findChild(key: String?): PreferenceController? {
        for (child in getChildren()) {
            // child.key is never null, so a null key matches nothing and the method returns null.
            if (key.equals(child.key)) {
                return child
            }
        }
        return null
    }

    protected fun addFinishAction() {
        owner.activity.setFinishAction { reference ->
            val activity = reference.get()
            // If the reference is cleared, or holds any other activity type, neither branch runs.
            if (activity is SettingsActivity) {
                activity.finish()
            } else if (activity is BaseActivity) {
                activity.dismissScreen()
            }
        }
    }

    /**
     * Runs [then] when pro is unlocked, otherwise shows the pro dialog and returns false.
     */
    private fun checkProInternal(message: Int, title: Int, then: () -> Unit): Boolean {
        if (owner.billing().pro().isUnlocked()) {
            then.invoke()
            return true
        }
        owner.dialogManager.show {
            setMessageRes(message)
            setCancelable()
            // A title of 0 means the dialog is shown without a title.
            if (title != 0) {
                setTitle(title)
            }
            setIcon(owner.billing())
            setNeutralRes(false)
        }
        return false
    }

    fun checkForProOnClick(scr: PreferenceScreen, message: Int, title: Int = 0, then: () -> Unit = {}) {
        scr.onClickListener = PreferenceScreen.ScreenClickListener { _, _ ->
            checkProInternal(message, title, then)
            // The click handler returns false whether or not pro is unlocked.
            false
        }
    }

    fun onCheckedChangeRequirePro(f: TwoStatePreference, message: Int, title: Int = 0, then: () -> Unit = {}) {
        // Returns the check result, which is false while pro is locked.
        f.checkedChangeListener = TwoStatePreference.OnCheckedChangeListener { _, _, _ ->
            checkProInternal(message, title, then)
        }
    }

    open fun createSettingsItem(
        owner: SettingsScreen,
        kind: SettingsItem.SettingsItemKind
    ): SettingsItem {
        return SettingsItem(owner, kind)
    }
}

/*
 * Hosts one SettingsItem at a time. onCreate builds the root item from the view model's
 * controller, and openSettingsItem disposes the current item before creating and showing the
 * chosen one. Back presses go first to the base activity, then to the current item, and only then
 * pop the navigator screen. onStart resumes the current item and onDestroy disposes it, so
 * settingsItem must be assigned in onCreate before either runs.
 */
package dralalio.launcher.settings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import common.PreferenceItem
import common.SettingsItem
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogType
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.ui.ThemeHelper

class SettingsActivity : BaseActivity(), SettingsNavigator, SettingsScreen {

    override lateinit var dialogRoot: ViewGroup
    override val viewModel by viewModels<SettingsViewModel>()
    private lateinit var settingsItem: SettingsItem

    override fun openSettingsItem(selection: SettingsItem.SettingsItemKind) {
        // The old item is disposed before its replacement is created, so two items are never live
        // together.
        settingsItem.dispose()
        settingsItem = selection.controller.createSettingsItem(this, selection)
        settingsItem.show()
    }

    override fun handleBackPress(): Boolean {
        if (super.handleBackPress()) return true
        if (settingsItem.consumeBack()) return true
        appContainer.navigator.popScreen()
        // Returns false even after popping the screen, leaving further back handling to the
        // caller.
        return false
    }

    override fun finish() {
        super.finish()
        // The exit animation is set right after finish so it replaces the default transition.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The helper theme is applied before super.onCreate, and the settings theme is set
        // afterwards, before the layout is inflated.
        ThemeHelper.apply(this)
        super.onCreate(savedInstanceState)
        setTheme(appContainer.themes.settingsThemeRes)
        setContentView(R.layout.settings_activity)

        dialogRoot = findViewById(R.id.dialog_root_view)

        val decor = window.decorView
        @Suppress("DEPRECATION")
        decor.systemUiVisibility = decor.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        val controller = viewModel.controller
        val item = controller.buildItem(PreferenceItem.PreferenceItemListener(this))
        // Assigned before item.update and register, so callbacks arriving then find a current
        // item.
        settingsItem = controller.createSettingsItem(this, SettingsItem.SettingsItemKind(controller, item))
        item.update()

        viewModel.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposed before unregistering from the view model.
        settingsItem.dispose()
        viewModel.unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // Purchases are refreshed on every start, before the current item resumes.
        appContainer.purchases.refresh()
        settingsItem.resume()
    }

    override val dialogType get() = DialogType.SETTINGS
}

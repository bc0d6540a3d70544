/*
 * Builds the launcher's core services on top of ItemModel. Property initializers run in
 * declaration order, so settings exists before preferences, fontManager and lockScreen receive it,
 * and storage exists before timer.
 */
package dralalio.launcher.core

import model.DialogFlags
import app.launcher.model.ItemRepository
import model.LauncherHost
import model.LauncherUi
import model.PurchaseState
import app.launcher.model.UpdatePrompt
import dralalio.launcher.lock_screen.LockScreen
import dralalio.launcher.notification.NotificationCenter
import dralalio.launcher.text.FontManager

open class LauncherComponents(config: AppContainer.Config) : ItemModel(config) {

    val notifications = NotificationCenter(this)

    val settings = PurchaseState(this, config.context)
    override val preferences = DialogFlags(this, settings)
    /**
     * context, sharedPreferences and resultDispatcher come from ItemModel, whose constructor runs
     * first.
     */
    val fontManager = FontManager(context, sharedPreferences, settings, resultDispatcher)

    val storage = ItemRepository(this, config.context)
    val timer = LauncherHost(this, storage, config.context)
    val launcherUi = LauncherUi.create(this)
    val lockScreen = LockScreen(this, settings)
    val widgets = UpdatePrompt(this)
}

/*
 * Adds feature managers on top of LauncherComponents. They are built in declaration order, which
 * lets each one receive earlier managers: contacts feeds apps and shortcuts, and apps feeds
 * sesame.
 */
package dralalio.launcher.core

import model.AppsManager
import model.CalendarDataSource
import model.ContactsManager
import app.launcher.model.UsageManager
import dralalio.launcher.sesame.SesameManager
import dralalio.launcher.shortcut.ShortcutListener
import dralalio.launcher.weather.WeatherManager

open class LauncherModules(config: AppContainer.Config) : LauncherComponents(config) {
    val calendar = CalendarDataSource(this)
    val weather = WeatherManager(this)
    val usageManager = UsageManager(this)
    val contacts = ContactsManager(this)
    val apps = AppsManager(this, contacts)
    val sesame = SesameManager(this, apps)
    /**
     * Declared last because it needs both contacts and sesame already constructed.
     */
    val shortcuts = ShortcutListener(this, contacts, sesame)
}

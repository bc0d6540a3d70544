/*
 * Callback that lets a settings item ask its host to show another item.
 */
package dralalio.launcher.settings

import common.SettingsItem

interface SettingsNavigator {
    fun openSettingsItem(selection: SettingsItem.SettingsItemKind)
}

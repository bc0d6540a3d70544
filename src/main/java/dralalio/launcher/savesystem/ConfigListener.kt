/*
 * Callback RemoteConfigManager runs after a fetch activates new remote values.
 */
package dralalio.launcher.savesystem

interface ConfigListener {
    fun onConfigUpdated()
}

/*
 * Broadcasts launcher state to Kustom as named variables. Building an instance registers a package
 * listener with the `VariableRegistry`, and each later change reported to it re-sends the stored
 * screen mode. Both sends return early while the listener is inactive. Screen mode is still saved
 * to preferences first, so it can be re-sent later; the media player state is not kept.
 */
package app.launcher.model

import android.content.Context
import android.content.Intent
import dralalio.launcher.core.AppContainer

class KustomVariableSender(container: AppContainer) {
    private val context: Context = container.context
    private val registry: VariableRegistry = container.registry
    private val preferences: LawnchairPreferences = container.preferences
    /**
     * After the registry's own handling, re-sends the mode saved in preferences, which covers a
     * mode set while Kustom was inactive.
     */
    private val receiver = object : VariableRegistry.PackageListener(PACKAGE_NAME_KUSTOM) {
        override fun onChanged() {
            super.onChanged()
            sendScreenMode()
        }
    }

    /**
     * Each send wraps this template in `Intent(screenIntent)`, so the value extras go on a copy
     * and never collect on the shared template.
     */
    private val screenIntent = createVarIntent("screen")
    private fun createVarIntent(name: String): Intent = Intent(ACTION_SEND_VAR)
        .putExtra(EXT_NAME, "niagara-launcher")
        .putExtra(VAR_NAME, name)

    /**
     * Stores [mode] as the one shown, so Kustom gets it once it becomes active; sends nothing while
     * the receiver is inactive. Null maps to -1, HOME to 0, ALL to 1 and any other mode to 2.
     */
    fun sendScreenMode(mode: ScreenMode? = preferences.screenMode) {
        preferences.screenMode = mode
        if (!receiver.isActive()) {
            return
        }
        context.sendBroadcast(Intent(screenIntent)
            .putExtra(VAR_VALUE, when (mode) {
            null -> -1
            ScreenMode.HOME -> 0
            ScreenMode.ALL -> 1
            else -> 2
        }))
    }

    private val mediaPlayerIntent = createVarIntent("media-player")

    /**
     * Properties run in declaration order, so `receiver` and both intents already exist when
     * registration happens here.
     */
    init {
        registry.register(receiver)
    }

    /**
     * Unlike the screen mode, this value is not stored, so a state sent while the receiver is
     * inactive is simply dropped.
     */
    fun sendMediaPlayerState(playing: Boolean) {
        if (!receiver.isActive()) {
            return
        }
        context.sendBroadcast(Intent(mediaPlayerIntent)
            .putExtra(VAR_VALUE, playing))
    }

    companion object {
        private const val PACKAGE_NAME_KUSTOM = "org.kustom.wallpaper"

        const val ACTION_SEND_VAR = "org.kustom.action.SEND_VAR"
        const val EXT_NAME = "org.kustom.action.EXT_NAME"
        const val VAR_NAME = "org.kustom.action.VAR_NAME"
        const val VAR_VALUE = "org.kustom.action.VAR_VALUE"
    }
}

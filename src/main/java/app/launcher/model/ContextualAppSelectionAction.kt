/*
 * Launcher action that asks for an app selection and then publishes the result. Triggering it
 * dispatches an empty AppSelectionRequest and commits state. When apps are picked, a non-empty
 * list is stored on the selector and sent in a request with a key built from the icons and a
 * Bundle holding the provider's uuid, an enable flag and the component names. An empty list sends
 * an empty request.
 */
package app.launcher.model

import android.os.Bundle
import dralalio.launcher.core.AppContainer

class ContextualAppSelectionAction(
    container: AppContainer,
    private val provider: SelectionProvider,
    private val selector: AppSelector
) : LauncherAction(
        container,
        ActionType.CONTEXTUAL_APP_SELECTION,
        selector.label(),
        true
    ) {

    override fun onAction(): Boolean {
        container().state().dispatcher().dispatch(AppSelectionRequest())
        container().state().commit()
        return true
    }

    public override fun onAppsSelected(icons: List<IconSelection>) {
        val request =
            if (icons.isNotEmpty()) {
                selector.setSelection(icons)
                val key = SelectionKey.fromIcons(icons)
                val componentNames =
                    AppUtils.getComponentNames(icons)
                val args: Bundle =
                    Bundle()
                        .apply {
                            putString("uuid", provider.uuid())
                            putBoolean("enable", true)
                            putStringArrayList("components", componentNames)
                        }
                AppSelectionRequest(key, args)
            } else AppSelectionRequest()
        // Empty and non-empty selections are both logged, before the request is dispatched and
        // committed.
        container().state().tracker().analytics().logSelection(provider, selector)
        container().state().dispatcher().dispatch(request)
        container().state().commit()
    }
}

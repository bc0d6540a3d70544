package dralalio.launcher.core

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import app.launcher.model.FirstRunPage
import app.launcher.model.IconSelection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Told when the first setup has applied its selection. */
fun interface SetupCallback {
    fun onComplete()
}

/**
 * The first setup: picks the apps that handle the everyday intents (phone, messages, browser,
 * camera) from the installed apps and hands them to the first-run page as its selection.
 */
class InitialAppSetup(private val app: AppContainer, private val page: FirstRunPage) : SetupCallback {

    init {
        app.launch {
            val selection = withContext(Dispatchers.Default) { chooseApps() }
            page.applySelection(selection, this@InitialAppSetup)
        }
    }

    /** Installed apps that are the default for one of the everyday intents, in that order. */
    fun chooseApps(): List<IconSelection> {
        val pm = app.context.packageManager
        val defaults = EVERYDAY_INTENTS.mapNotNull { intent ->
            pm.resolveActivity(intent, 0)?.activityInfo?.packageName?.takeIf { it != "android" }
        }.distinct()
        val apps = app.getAppRepository().getAllApps().getItems().filterIsInstance<IconSelection>()
        return defaults.mapNotNull { pkg -> apps.firstOrNull { it.itemDescriptor.packageName == pkg } }
    }

    override fun onComplete() {
        app.analytics.log("initial_setup_complete")
    }

    companion object {
        val EVERYDAY_INTENTS = listOf(
            Intent(Intent.ACTION_DIAL),
            Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")),
            Intent(Intent.ACTION_VIEW, Uri.parse("https://")),
            Intent(MediaStore.ACTION_IMAGE_CAPTURE),
        )
    }
}

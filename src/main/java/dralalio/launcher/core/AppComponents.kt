package dralalio.launcher.core

import android.content.Context

/**
 * Holds what the container is built from until [createContainer] builds it.
 */
class AppComponents(context: Context) {
    private val config = AppContainer.Config(context.applicationContext ?: context)

    fun createContainer(): AppContainer = AppContainer(config)
}

/** The app's one container, reached from any Context. */
val Context.appContainer: AppContainer get() = LauncherApplication.obtainDependencies(this)

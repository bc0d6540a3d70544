package common

import android.content.Context
import dralalio.launcher.core.LauncherApplication

/** The one home action type, also reached under this package. */
typealias HomeAction = app.launcher.model.HomeAction

/** Emits [action] (with [arg]) through the app's home controller. */
fun Context.emitAction(action: HomeAction, arg: Any? = null) =
    LauncherApplication.obtainDependencies(this).home.homeController.emitAction(action, arg)

package model

/** The one home action type, also reached under this package. */
typealias HomeAction = app.launcher.model.HomeAction

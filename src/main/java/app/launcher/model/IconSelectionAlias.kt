package app.launcher.model

/** The model package names the selectable item type without its package. */
typealias IconSelection = common.IconSelection

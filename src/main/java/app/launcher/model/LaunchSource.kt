package app.launcher.model

/** Where an item was opened from. */
enum class LaunchSource { HOME, LIST, SEARCH, SHORTCUTS }

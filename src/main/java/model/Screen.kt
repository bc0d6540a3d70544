package model

/** The screen a scrollbar is shown on. */
enum class Screen { HOME, APPS }

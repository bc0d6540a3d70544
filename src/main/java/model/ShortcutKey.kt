package model

/** The shortcuts of one package for one user (serial number). */
data class ShortcutKey(val packageName: String, val userId: Long)

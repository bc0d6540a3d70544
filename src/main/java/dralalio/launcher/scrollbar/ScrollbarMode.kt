/*
 * Scrollbar modes; the settings icon item uses SETTINGS.
 */
package dralalio.launcher.scrollbar

enum class ScrollbarMode {
    NONE, FAVORITES, SELECTED, SUGGESTIONS, ALPHABET, SETTINGS
}

/*
 * Holds the key for grouping similar letters and an integer default.
 */
package dralalio.launcher.savesystem

object SimilarLettersSetting {
    val key = "dralalio.launcher.key.GROUP_SIMILAR_LETTERS"
    val defaultValue = 2
}

/*
 * Puts each label under one uppercase letter, or under "#" when it starts with anything else.
 */
package dralalio.launcher.scrollbar

/**
 * Alphabet section of one letter; labels starting with a non-letter share the "#" section.
 */
class LetterItem(letter: String) : Container(ScrollbarMode.ALPHABET) {
    override val title: CharSequence = letter
    /**
     * The string hash masked to 32 bits plus 2^32, e.g. 4294967331 for "#" (hash 35); equals
     * compares only this id.
     */
    override val typeId: Long = 0x100000000L + letter.hashCode().toLong().and(0xffffffffL)

    override fun equals(other: Any?): Boolean = other is Container && other.typeId == typeId

    override fun hashCode(): Int = typeId.hashCode()

    companion object {
        fun forLabel(label: CharSequence): LetterItem {
            val first = label.trimStart().firstOrNull()
            // Leading blanks are skipped: " apple" gives "A"; an empty or blank label gives "#".
            return LetterItem(if (first != null && first.isLetter()) first.uppercaseChar().toString() else "#")
        }
    }
}

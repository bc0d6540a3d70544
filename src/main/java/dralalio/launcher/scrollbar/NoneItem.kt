/*
 * Marks items that have no section: the title is a fixed label, typeId is a constant, and any two
 * NoneItem instances are equal.
 */
package dralalio.launcher.scrollbar

class NoneItem : Container(ScrollbarMode.NONE) {
    private val label = "NONE"

    override val title: CharSequence
        get() = label

    override val typeId: Long = 0x800000000

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoneItem) return false
        return true
    }

    override fun hashCode(): Int {
        return typeId.hashCode()
    }
}

package dralalio.launcher.scrollbar

/**
 * A scrollbar section: items carry one, the scrollbar lists one entry per section. Sections sort by
 * mode, then title.
 */
abstract class Container(val mode: ScrollbarMode) : Comparable<Container> {
    abstract val title: CharSequence
    abstract val typeId: Long

    fun title(): CharSequence = title

    fun id(): Long = typeId

    override fun compareTo(other: Container): Int {
        val byMode = mode.ordinal - other.mode.ordinal
        if (byMode != 0) return byMode
        return title.toString().compareTo(other.title.toString(), ignoreCase = true)
    }

    override fun toString(): String = "Container($mode, $title)"

    companion object {
        private val NONE = NoneItem()

        /** The section of items that belong to none. */
        fun defaultContainer(): Container = NONE
    }
}

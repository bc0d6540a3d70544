package model

import app.launcher.model.BaseItem
import dralalio.launcher.scrollbar.Container
import dralalio.launcher.scrollbar.SectionedList.SectionEntry

/**
 * A group of the scrollbar: its section entries, and the rows shown while it is selected. A
 * hidden group shows the full list instead.
 */
class SectionGroup(
    val title: CharSequence,
    private val sectionItems: List<SectionEntry>,
    private val items: List<Member>?,
    private val hidden: Boolean = false,
) {
    fun isHidden(): Boolean = hidden

    fun getSectionItems(): List<SectionEntry> = sectionItems

    fun getItems(): List<Member>? = items

    /** A row of the group; editable rows are dropped from the view when a scroll stops. */
    class Member(val item: BaseItem, private val editable: Boolean) {
        var container: Container? = null
            private set

        fun isEditable(): Boolean = editable

        /** Files the row under the given section. */
        fun attachTo(container: Container) {
            this.container = container
        }
    }
}

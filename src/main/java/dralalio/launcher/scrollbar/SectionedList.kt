/*
 * Builds a flat item list in which a TextCardItem header precedes each run of items sharing a
 * section, and records each section with the position of its first item. Header-only entries can
 * be added without touching the items.
 */
package dralalio.launcher.scrollbar

import dralalio.launcher.core.AppContainer
import app.launcher.model.AppUtils
import app.launcher.model.BaseItem
import app.launcher.model.TextCardItem

class SectionedList {

    companion object

    /**
     * Equality uses only section, so contains finds a section whatever index it was stored with.
     */
    class SectionEntry(
        val section: Container,
        val index: Int,
    ) {
        // Entries added through addHeader carry index -1.
        fun isHeader(): Boolean = index == -1

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SectionEntry) return false
            return section == other.section
        }

        override fun hashCode(): Int {
            return section.hashCode()
        }

        override fun toString(): String {
            return "BAnuyQWOdvc7clsK(PgLp2BSyfQ=" + section + ")"
        }
    }

    private val source: AppContainer
    val items: MutableList<BaseItem>
    val sections = ArrayList<SectionEntry>(30)
    private var lastSection: Container? = null

    constructor(source: AppContainer, capacity: Int) {
        this.source = source
        // Capacity 10 reserves 40 slots, leaving room for the items plus header cards.
        this.items = ArrayList(capacity + maxOf(30, capacity))
    }

    /** Height of the header above the first row, for lists shown under one. */
    var headerHeightDp: Int = 0
        private set

    constructor(source: AppContainer, capacity: Int = 0, headerHeightDp: Int) : this(source, capacity) {
        this.headerHeightDp = headerHeightDp
    }

    constructor(source: AppContainer, items: MutableList<BaseItem>) {
        this.source = source
        this.items = items
    }

    fun getItemsOrEmpty(): List<SectionEntry> {
        // Five items, or fewer than three sections, give an empty list.
        return if (items.size < 6 || sections.size < 3) emptyList() else sections
    }

    fun addItem(baseItem: BaseItem) {
        val section = baseItem.getSection()
        // NoneItem sections get no header and leave lastSection unchanged.
        if ((lastSection == null || lastSection != section) && section !is NoneItem) {
            lastSection = section
            // The card goes at items.size, so the entry points one past it, at baseItem; on an
            // empty list the card is at 0 and the entry holds 1.
            val entry = SectionEntry(section, items.size + 1)
            if (sections.contains(entry)) {
                AppUtils.reportError(
                    IllegalStateException("Section ${section} already added. hsi: $baseItem, " +
                            "lastSection: $lastSection, lastHsi: ${items.lastOrNull()} " +
                            "SectionsSize: ${sections.size}, hsiListSize: ${items.size}")
                )
                // The item is dropped while lastSection already holds the section.
                return
            }
            sections.add(entry)
            items.add(TextCardItem(source, section))
        }
        items.add(baseItem)
    }

    fun addHeader(container: Container) {
        sections.add(SectionEntry(container, -1))
    }
}

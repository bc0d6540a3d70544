/*
 * Tests the scrollbar controller and the sectioned list that feeds it. Visibility depends on the
 * hide-in-home preference and the view's current screen. Items are published only once a current
 * group is set. Scroll starts and stops are reported through the callback. When scrolling stops
 * with a group selected, the view's adapter holds that group's rows. SectionedList builds letter
 * sections with card headers and ignores items whose section has already closed.
 */
package dralalio.launcher.scrollbar

import androidx.core.content.edit
import app.launcher.model.*
import dralalio.launcher.freshContainer
import model.Screen
import model.ScrollbarView
import model.SectionGroup
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScrollbarTest {

    @Test
    fun scrollbarShowsSectionsAndDropsEditableRunsWhenScrollStops() {
        val app = freshContainer()
        // Hiding the scrollbar on the home screen makes visibility depend on the screen: hidden
        // until the view is switched to the apps screen.
        app.preferences.edit { putBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", true) }
        val view = ScrollbarView(app.context)
        val told = ArrayList<Boolean>()
        // The callback records every change in the scrolling state, which the told list checks
        // below.
        val controller = ScrollbarController(app, view) { told += it }
        val sized = (controller.getSettingsItem() as IconItem).getSizedIcon(48)!!
        assertEquals(listOf(48, 48, 48), listOf(sized.intrinsicWidth, sized.bounds.width(), sized.bounds.height()))
        controller.updateVisibility()
        assertEquals(false, controller.visibleData.value)
        view.setScreen(Screen.APPS)
        controller.updateVisibility()
        assertEquals(true, controller.visibleData.value)

        // This adds 26 apps, A to Z, with record ids 1 to 26, one per letter section.
        val list = SectionedList(app, 26)
        ('A'..'Z').forEachIndexed { i, c -> list.addItem(AppItem(app, Item(app, ItemRecord(i + 1, "p$c/.M", "${c}pp")))) }
        controller.setItems(list.getItemsOrEmpty())
        // Items stay null until a current group is chosen, even though the list was already
        // supplied.
        assertNull(controller.itemsData.value)
        controller.setCurrentGroup(SectionGroup("All", emptyList(), null, hidden = true))
        assertEquals(26, controller.itemsData.value!!.size)
        val sections = SectionAdapter {}
        controller.handleScrollChange(sections, true, 0)
        controller.handleScrollChange(sections, false, 0)
        assertEquals(listOf(true, false), told)

        val rows = list.items.filterIsInstance<AppItem>()
        val editable = listOf(true, true, false, true, false, true)
        // The group holds the first two sections and six members, with the editable flags paired
        // to rows in order.
        val group = SectionGroup("Fav", list.sections.take(2), rows.zip(editable) { r, e -> SectionGroup.Member(r, e) })
        controller.setCurrentGroup(group)
        assertEquals(list.sections.take(2), controller.itemsData.value)
        view.setGroupSelected(group, true)
        controller.handleScrollChange(sections, true, 0)
        assertTrue(controller.isScrolling())
        controller.handleScrollChange(sections, false, 0)
        // After the stop, only the rows flagged false, indices 2 and 4, remain in the adapter, and
        // told now shows two start and stop pairs.
        assertEquals(listOf(rows[2], rows[4]), view.getAdapter().getItems())
        assertEquals(listOf(true, false, true, false), told)

        // Selecting a different group whose three members are all editable keeps all three rows
        // after the next stop.
        view.setGroupSelected(SectionGroup("Other", emptyList(), rows.take(3).map { SectionGroup.Member(it, true) }), true)
        controller.handleScrollChange(sections, false, 0)
        assertEquals(rows.take(3), view.getAdapter().getItems())
    }

    @Test
    fun sectionedListAddsCardsAndRefusesRepeatedSections() {
        val app = freshContainer()
        val list = SectionedList(app, 4)
        // Apple arrives after the B section has started, so its repeated A section is refused and
        // it never appears.
        for ((id, label) in listOf(1 to "Alpha", 2 to "Avocado", 3 to "Beta", 4 to "Apple")) {
            list.addItem(AppItem(app, Item(app, record(id, label))))
        }
        list.addItem(TextCardItem(app, NoneItem()))
        val shown = list.items.map { if (it is TextCardItem) "[${it.getItem().title()}]" else (it as AppItem).items.label }
        assertEquals(listOf("[A]", "Alpha", "Avocado", "[B]", "Beta", "[NONE]"), shown)
        assertEquals(2, list.sections.size)
        // Nothing is returned yet, and only after Cherry adds a third section do all three
        // sections come back.
        assertTrue(list.getItemsOrEmpty().isEmpty())
        list.addItem(AppItem(app, Item(app, record(5, "Cherry"))))
        assertEquals(listOf("A", "B", "C"), list.getItemsOrEmpty().map { it.section.title().toString() })
        val headed = SectionedList(app, 1)
        // Adding a header first makes the single resulting section a header section.
        headed.addHeader(LetterItem("A"))
        headed.addItem(AppItem(app, Item(app, record(6, "Avocado"))))
        assertEquals(listOf(true), headed.sections.map { it.isHeader() })
    }
}

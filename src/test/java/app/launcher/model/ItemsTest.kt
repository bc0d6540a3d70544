package app.launcher.model

import android.graphics.drawable.Drawable
import androidx.core.content.edit
import common.Moves
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.RepositoryData
import dralalio.launcher.scrollbar.NoneItem
import dralalio.launcher.scrollbar.SectionedList
import dralalio.launcher.shortcut.Shortcut
import dralalio.launcher.shortcut.ShortcutEntity
import dralalio.launcher.shortcut.ShortcutRepository
import dralalio.launcher.util.SwitchCaseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ItemsTest {
    private val container = LauncherApplication.obtainDependencies(RuntimeEnvironment.getApplication())

    private fun record(id: Int, label: String, flags: Int = 0, origin: Int = 0) =
        ItemRecord(id, "pkg$id/.Main$id", label, flags, origin)

    private fun shortcut(rowId: Int, label: String = "s$rowId") =
        ShortcutEntity(rowId = rowId, shortcutId = "id$rowId", packageName = "pkg", userId = 0, label = label)

    private fun repository(vararg apps: ItemRecord) =
        ItemRepository(container, RepositoryData(apps.toList(), emptyList(), emptyList(), apps.maxOf { it.id }))

    @Test
    fun replaceRangeValidatesAllBeforeInserting() {
        val dao = container.database.getPreferences()
        val good = Item(container, record(5, "Alpha"))
        val unsaved = object : IconSelection(container, ItemDescriptor("x", container.context), ItemKey(0, 0)) {
            override fun loadIcon(): Drawable? = null
        }
        assertThrows(IllegalStateException::class.java) { dao.replaceRange(1, 2, listOf(good, unsaved)) }
        assertTrue(dao.queryRange(1, 2).isEmpty())
        dao.replaceRange(1, 2, listOf(good))
        dao.insertOne(1, 2, Item(container, record(6, "Beta")))
        assertEquals(listOf(ItemKey(5, 0), ItemKey(6, 0)), dao.queryRange(1, 2))
    }

    @Test
    fun repositoryLooksUpByKeyAndSwitchesOnType() {
        val repo = repository(record(1, "Alpha"), record(2, "Off", flags = ItemRecord.FLAG_DISABLED), record(3, "Hidden", origin = 1))
        assertEquals(listOf(1), repo.getVisibleApps().map { it.itemKey.id })
        assertEquals(listOf(3), repo.getHiddenApps().getItems().map { it.itemKey.id })

        repo.insertItem(Item(container, record(50, "Late")))
        assertEquals(61, repo.getItemsCopy().size)

        repo.insertShortcut(Shortcut(container, shortcut(3, "first")))
        repo.insertShortcut(Shortcut(container, shortcut(1)))
        repo.insertShortcut(Shortcut(container, shortcut(3, "second")))
        assertEquals(listOf("s1", "second"), repo.getShortcuts().map { it.label })

        val found = repo.resolveItems(listOf(ItemKey(1, 0), ItemKey(99, 0), ItemKey(3, 2)))
        assertEquals(listOf(ItemKey(1, 0), ItemKey(3, 2)), found.map { it.itemKey })

        repo.applyUpdates(listOf(ItemKey(1, 0), ItemKey(3, 2)))
        assertNull(repo.getAppItem(1))
        assertNull(repo.findShortcut(3))
        assertThrows(SwitchCaseException::class.java) { repo.applyUpdates(listOf(ItemKey(1, 7))) }
    }

    @Test
    fun throttleAndHighUsage() {
        val item = Item(container, record(7, "Gamma"))
        assertTrue(item.tryThrottle(1000))
        assertFalse(item.tryThrottle(1000 + 29 * 60_000L))
        assertTrue(item.tryThrottle(1000 + 30 * 60_000L))

        container.preferences.edit { putInt("dralalio.launcher.key.HIGH_USAGE_COUNT_v2", 3200) }
        assertFalse(container.news.isHighUsage())
        container.preferences.edit { putInt("dralalio.launcher.key.HIGH_USAGE_COUNT_v2", 3201) }
        assertTrue(container.news.isHighUsage())
    }

    @Test
    fun moveApplierMovesInOrderAndRefusesOtherTypes() {
        val shortcuts = container.database.getShortcutHandler()
        shortcuts.replaceAll(listOf(shortcut(0, "a"), shortcut(0, "b"), shortcut(0, "c")))
        fun move(from: Int, to: Int, type: Int = 2) = Moves.Move(Moves.Group(ItemKey(from, type)), to)
        ShortcutRepository.MoveApplier.applyMoves(shortcuts, listOf(move(0, 2)))
        assertEquals(listOf("b", "c", "a"), shortcuts.getAllItems().map { it.label })
        assertThrows(IllegalStateException::class.java) {
            ShortcutRepository.MoveApplier.applyMoves(shortcuts, listOf(move(0, 1), move(0, 1, type = 1)))
        }
        assertEquals(listOf("c", "b", "a"), shortcuts.getAllItems().map { it.label })
    }

    @Test
    fun sectionedListAddsCardsAndRefusesRepeatedSections() {
        val list = SectionedList(container, 4)
        for ((id, label) in listOf(1 to "Alpha", 2 to "Avocado", 3 to "Beta", 4 to "Apple")) {
            list.addItem(AppItem(container, Item(container, record(id, label))))
        }
        list.addItem(TextCardItem(container, NoneItem()))
        val shown = list.items.map { if (it is TextCardItem) "[${it.getItem().title()}]" else (it as AppItem).items.label }
        // Apple's section A was added before, so Apple is dropped; NoneItem sections get no card.
        assertEquals(listOf("[A]", "Alpha", "Avocado", "[B]", "Beta", "[NONE]"), shown)
        assertEquals(2, list.sections.size)
        assertTrue(list.getItemsOrEmpty().isEmpty())
    }
}

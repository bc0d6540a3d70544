package common

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.launcher.model.BaseItem
import app.launcher.model.ItemAdapter
import app.launcher.model.Page
import dralalio.launcher.core.AppContainer
import dralalio.launcher.scrollbar.SectionedList.SectionEntry

/** Kinds of list screens. */
enum class ScreenType { SHORTCUT_PREVIEW }

/**
 * A list screen pushed on the page stack: when shown it rebuilds its rows and scrollbar sections
 * (updateHsiListAndScrollbarAsync) in the container's scope.
 */
abstract class BaseScreen(val container: AppContainer, val type: ScreenType) : Page {

    val resources: Resources get() = container.context.resources
    val adapter = ItemAdapter()
    private var sections: List<SectionEntry> = emptyList()

    /** The "add" entry the screen offers, if any. */
    open fun getAddItem(): ShortcutAddItem? = null

    /** The settings action; true when handled. */
    open fun onOpenSettings(): Boolean = false

    /** Rebuilds rows and sections. */
    open suspend fun updateHsiListAndScrollbarAsync() {}

    fun setItems(items: List<BaseItem>) = adapter.setItems(items)

    fun getItems(): List<BaseItem> = adapter.getItems()

    fun setSections(list: List<SectionEntry>) {
        sections = ArrayList(list)
    }

    fun getSections(): List<SectionEntry> = sections

    /** The screen's list view. */
    override fun createView(context: Context): View = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = this@BaseScreen.adapter
    }

    override fun onShown() {
        container.launch { updateHsiListAndScrollbarAsync() }
    }
}

/*
 * Lets the user hide and unhide apps. buildItems sorts all apps with IconSelection.comparator,
 * wraps each in a ToggleItem that is dimmed when the app is hidden, and hands the rows and their
 * scrollbar sections to the page. A tap passes the app to updateAppLists, then rebuilds the rows.
 * The page also rebuilds when the favorites item page changes. HiddenAppsDialogView lists only the
 * hidden apps, as plain AppItems.
 */
package app.launcher.model

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.dialog.DialogContext
import dralalio.launcher.dialog.DialogHolder
import dralalio.launcher.scrollbar.SectionedList

/**
 * Lists every app; a tap hides a shown app or shows a hidden one. Hidden apps are drawn dimmed.
 */
class HiddenAppsEditPage(app: AppContainer) : CategoryPage(app, Category.HIDDEN_APPS_EDIT, arrayOf(ItemPages.PAGE_FAVORITES)) {

    override fun getHeaderItem(): PageHeader = PageHeader(getContext().getText(R.string.hide_apps_title), priority = 1)

    override fun buildItems(): Boolean {
        val app = getAppContainer()
        val repository = app.itemRepository()
        // A set makes the hidden check per app cheap; it relies on IconSelection equality.
        val hidden = repository.getHiddenApps().getItems().toSet()
        val apps = repository.getAllApps().getItems().sortedWith(IconSelection.comparator(app))
        val list = SectionedList(app, apps.size)
        // Each row captures the app's hidden state at build time, so the rows must be rebuilt
        // after any change.
        for (selection in apps) list.addItem(ToggleItem(app, selection, selection in hidden))
        setItems(list.items)
        setScrollItems(list.getItemsOrEmpty())
        return true
    }

    /** An app row whose tap toggles the app's hidden state. */
    private inner class ToggleItem(app: AppContainer, private val selection: IconSelection, private val hidden: Boolean) :
        AppItem(app, selection) {

        init {
            // The flag makes BaseItem draw the row at half alpha, and since flags count in
            // isSameContentAs, a toggle shows up as a content change.
            setFlag(FLAG_DIMMED, hidden)
        }

        override fun onBindView(holder: ItemAdapter.ItemHolder, view: View) {
            super.onBindView(holder, view)
            view.setOnClickListener {
                val repository = owner().itemRepository()
                // A hidden app goes in the third list and a shown app in the first; the list it
                // goes in is the only difference between unhiding and hiding.
                if (hidden) repository.updateAppLists(emptyList(), emptyList(), listOf(selection))
                else repository.updateAppLists(listOf(selection), emptyList(), emptyList())
                // Rebuilding at once gives every row its new dim flag and captured hidden state.
                buildItems()
            }
        }
    }
}

/** Dialog view listing the hidden apps in comparator order. */
class HiddenAppsDialogView(context: DialogContext, page: HiddenAppsPageFactory) :
    DialogHolder<HiddenAppsPageFactory>(context, page) {

    override fun createBodyView(): View {
        val app = appContainer
        // The list is read once when the body is created and does not follow later changes.
        val hidden = app.itemRepository().getHiddenApps().getItems().sortedWith(IconSelection.comparator(app))
        val adapter = ItemAdapter()
        adapter.setItems(hidden.map { AppItem(app, it) })
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.category_blacklist) })
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
            })
        }
    }
}

/*
 * Shows the root settings as a RecyclerView inside a dialog, and opening an item swaps the list's
 * root so navigation stays in this dialog. A PreferenceItemListener bound to this navigator tells
 * an observer to refresh the list, and onDestroy unhooks that observer and tears down the
 * controller before the base dialog.
 */
package dralalio.launcher.settings

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.PreferenceItem
import common.PreferenceList
import common.SettingsItem
import dralalio.launcher.dialog.DialogContext
import dralalio.launcher.dialog.DialogHolder

/**
 * The settings pages shown as a dialog over another screen; opening a page shows it in place.
 */
class SettingsDialog(dialogContext: DialogContext, spec: SettingsDialogSpec) :
    DialogHolder<SettingsDialogSpec>(dialogContext, spec), SettingsNavigator {

    private val controller = RootPreferences(appContainer)
    private val listener = PreferenceItem.PreferenceItemListener(this)
    /**
     * The list starts from the item the controller builds around the listener, so item events come
     * back through this navigator.
     */
    private val list = PreferenceList(controller.buildItem(listener))
    /**
     * Held in a field so the same instance can be removed in onDestroy.
     */
    private val observer: (PreferenceItem) -> Unit = { list.refresh() }
    private val recyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = list
    }

    init {
        listener.addObserver(observer)
    }

    override fun createBodyView(): View = recyclerView

    override fun openSettingsItem(selection: SettingsItem.SettingsItemKind) {
        // Only the shown root changes; the dialog and its RecyclerView stay the same.
        list.root = selection.item
    }

    override fun onDestroy() {
        listener.removeObserver(observer)
        controller.onDestroy()
        super.onDestroy()
    }
}

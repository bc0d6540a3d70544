package common

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.launcher.model.PreferenceController
import dralalio.launcher.settings.SettingsNavigator
import dralalio.launcher.settings.SettingsScreen

/**
 * One shown settings page: the items of [kind] listed in the owner's dialog root, below any
 * dialog. Changes of its items are shown as they happen.
 */
open class SettingsItem(val owner: SettingsScreen, val kind: SettingsItemKind) {

    /** Which page: the controller and the item it built; [parent] is the page back leads to. */
    class SettingsItemKind(
        val controller: PreferenceController,
        val item: PreferenceItem,
        val parent: SettingsItemKind? = null
    )

    private val adapter = PreferenceList(kind.item)
    val view = RecyclerView(owner.dialogRoot.context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = this@SettingsItem.adapter
    }
    private val observer: (PreferenceItem) -> Unit = { adapter.refresh() }
    private var shown = false

    init {
        kind.item.listener?.addObserver(observer)
    }

    fun show() {
        if (shown) return
        shown = true
        owner.dialogRoot.addView(view, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        kind.controller.onViewBound()
    }

    /** Shows the page if needed and reads its items again. */
    fun resume() {
        show()
        adapter.refresh()
    }

    /** Back from a sub-page opens its parent page; the root page leaves back to the screen. */
    fun consumeBack(): Boolean {
        val parent = kind.parent ?: return false
        val navigator = owner as? SettingsNavigator ?: return false
        navigator.openSettingsItem(parent)
        return true
    }

    fun dispose() {
        kind.item.listener?.removeObserver(observer)
        owner.dialogRoot.removeView(view)
        shown = false
    }
}

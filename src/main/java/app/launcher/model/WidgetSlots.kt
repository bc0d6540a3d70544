package app.launcher.model

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.content.Context
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.widget.ResizableWidgetTile
import dralalio.launcher.widget.WidgetRecord

/**
 * The home screen's widget slot (item page [SLOT_PAGE]): which widget is placed there, the app
 * widget host its views come from, and listeners told when the widget is replaced. The placed
 * widget is stored in the widgets table.
 */
class WidgetSlots(private val context: Context) {

    interface Listener {
        fun onItemReplaced(page: Int, oldItem: ItemInfo?, newItem: ItemInfo?)
    }

    private val listeners = ArrayList<Listener>()
    private var host: AppWidgetHost? = null
    private var current: ResizableWidgetTile? = null
    private var loaded = false

    private fun app() = LauncherApplication.obtainDependencies(context)

    fun host(): AppWidgetHost = host ?: AppWidgetHost(context.applicationContext, HOST_ID).also {
        host = it
        it.startListening()
    }

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** The placed widget: the first stored one, until another is set. */
    fun currentWidget(): ItemInfo? {
        if (!loaded) {
            loaded = true
            current = app().itemRepository().getWidgets().firstOrNull()
        }
        return current
    }

    fun allocateId(): Int = host().allocateAppWidgetId()

    fun deleteId(appWidgetId: Int) = host().deleteAppWidgetId(appWidgetId)

    /** Places the bound app widget [appWidgetId] in the slot, replacing (and deleting) the old one. */
    fun setWidget(appWidgetId: Int) {
        val info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId) ?: return
        val app = app()
        val store = app.database.getWidgetProvider()
        val old = currentWidget() as ResizableWidgetTile?
        val id = (app.itemRepository().getWidgets().maxOfOrNull { it.record.id } ?: 0)
            .coerceAtLeast(old?.record?.id ?: 0) + 1
        val record = WidgetRecord(id, appWidgetId, info.provider.flattenToString(), 4, 2)
        store.save(record)
        replace(old, ResizableWidgetTile(app, record))
    }

    /** Empties the slot. */
    fun clear() {
        replace(currentWidget() as ResizableWidgetTile?, null)
    }

    private fun replace(old: ResizableWidgetTile?, new: ResizableWidgetTile?) {
        if (old != null) {
            val app = app()
            app.database.getWidgetProvider().delete(old.record.id)
            app.itemRepository().removeWidget(old.record.id)
            deleteId(old.appWidgetId)
        }
        current = new
        loaded = true
        for (listener in ArrayList(listeners)) listener.onItemReplaced(SLOT_PAGE, old, new)
    }

    companion object {
        const val SLOT_PAGE = 5
        const val HOST_ID = 1024
    }
}

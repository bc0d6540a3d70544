/*
 * Presents a stored WidgetRecord as a home screen item. The package comes from the provider
 * component, and init binds the record id, a label and the provider string. Height lives in the
 * preferences under a per-widget key: height() falls back to a cell-based default and resize
 * overwrites it. Opening the item launches the provider's app.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.launcher.model.ItemDescriptor
import app.launcher.model.ItemInfo
import app.launcher.model.ItemKey
import app.launcher.model.LaunchSource
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.ItemModel
import dralalio.launcher.scrollbar.Container

/** The home screen's widget item. */
typealias WidgetItem = ResizableWidgetTile

/**
 * A placed app widget (a stored [WidgetRecord]) whose height the user can change; the height is
 * kept in the preferences, by default [WidgetRecord.spanY] cells of 70dp.
 */
class ResizableWidgetTile(model: ItemModel, val record: WidgetRecord) : ItemInfo(
    model,
    ItemDescriptor(providerComponent(record).packageName, model.context),
    ItemKey(record.id, ItemKey.TYPE_WIDGET),
) {
    /**
     * One key per record id, so each placed widget keeps its own height. The default is spanY
     * times 70dp in pixels; for example, spanY 2 at density 2.0 gives 2 × 70 × 2 = 280.
     */
    private val heightKey = "dralalio.launcher.key.WIDGET_HEIGHT_${record.id}"

    init {
        // When AppWidgetManager has no info for this AppWidget id, the provider class name serves
        // as the label.
        val label = providerInfo()?.loadLabel(context.packageManager) ?: providerComponent(record).className
        bind(record.id, label, record.provider, null, ItemKey.TYPE_WIDGET, Container.defaultContainer(), 0, 0)
    }

    val appWidgetId: Int get() = record.appWidgetId

    fun packageName(): String = itemDescriptor.packageName

    fun provider(): ComponentName = providerComponent(record)

    fun providerInfo(): AppWidgetProviderInfo? =
        AppWidgetManager.getInstance(context).getAppWidgetInfo(record.appWidgetId)

    /** Height in pixels. */
    fun height(): Int = launcher.prefs.getInt(heightKey, (record.spanY * 70 * context.resources.displayMetrics.density).toInt())

    fun resize(height: Int) {
        // apply updates the in-memory preferences at once, so height() returns the new value right
        // away. Any value is stored without checks.
        launcher.prefs.edit().putInt(heightKey, height).apply()
    }

    override fun loadIcon(): Drawable? = providerInfo()?.loadIcon(context, context.resources.displayMetrics.densityDpi)

    override fun isDeletable(): Boolean = true

    /** Opens the widget's app. */
    override fun open(launcher: AppContainer, view: View?, source: LaunchSource?, options: Bundle?) {
        // With no launch intent for the package, nothing starts and onOpenItem is not called.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName()) ?: return
        // The item's context may not be an activity, so the new task flag is needed.
        context.startActivity(intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK), options)
        onOpenItem(launcher, source)
    }

    companion object {
        /**
         * A "pkg/.Cls" string unflattens to package pkg and class pkg.Cls. Any other string
         * becomes both the package and the class name.
         */
        private fun providerComponent(record: WidgetRecord): ComponentName =
            ComponentName.unflattenFromString(record.provider) ?: ComponentName(record.provider, record.provider)
    }
}

/*
 * Base for a screen section built from icon selections; subclasses supply the list and build one
 * row per selection, and setItems does nothing by default.
 */
package app.launcher.model

import dralalio.launcher.core.AppContainer

abstract class ProductItem(
    protected val owner: AppContainer,
    protected val screen: HomeScreen
) {
    abstract val items: List<IconSelection>
    open fun setItems(items: List<IconSelection>) {}
    abstract fun createRow(item: IconSelection): ProductRow
}

/*
 * Row for an icon selection whose id comes from RowIds.withType unless its type is NONE, then from
 * withoutType; dependencies default to the selection's scrollbar container.
 */
package app.launcher.model

import dralalio.launcher.core.AppContainer
import dralalio.launcher.scrollbar.Container

open class ProductRow(
    owner: AppContainer,
    viewType: Int,
    override val type: RowType,
    override val index: Int,
    item: IconSelection,
    dependencies: Container = item.getScrollbarContainer(),
) : SelectionItem(
    owner, viewType, item,
    if (type != RowType.NONE) RowIds.withType(item) else RowIds.withoutType(item),
    dependencies
),
    ProductRowInfo

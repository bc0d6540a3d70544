package app.launcher.model

import dralalio.launcher.core.AppContainer
import dralalio.launcher.scrollbar.Container

open class ProductRow(
    owner: AppContainer,
    spanCount: Int,
    override val type: RowType,
    override val index: Int,
    item: IconSelection,
    dependencies: Container = item.getDependencies(),
) : CommentItem(
    owner, spanCount, item,
    if (type != RowType.NONE) RowContent.withType(item) else RowContent.withoutType(item),
    dependencies
),
    ProductRowInfo

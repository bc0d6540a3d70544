/*
 * Declares the storage contract for item entries grouped by a (minSpanX, minSpanY) pair.
 * Subclasses supply the queries, inserts and deletes. The two open methods build ItemEntry rows
 * from IconSelection values, always calling validateRange first and validate on each selection
 * before writing.
 */
package app.launcher.model

abstract class AbstractItemDao {

    abstract fun findByName(name: String): ItemRecord?

    abstract fun getAll(): List<ItemRecord>

    abstract fun getPending(): List<ItemRecord>

    abstract fun deleteByName(name: String)

    abstract fun queryRange(minSpanX: Int, minSpanY: Int): List<ItemKey>

    abstract fun insertAll(items: List<ItemEntry>)

    abstract fun clearAll()

    abstract fun loadArray(index: Int): Array<ItemEntry>

    abstract fun deleteIds(ids: List<Int>, key: Int)

    abstract fun insert(item: ItemEntry)

    abstract fun validateRange(minSpanX: Int, minSpanY: Int)

    abstract fun idOf(item: ItemRecord): Long

    /**
     * The new entry goes after those already stored: orderInScreen is the current count, so three
     * existing entries give it order 3. A null selection writes nothing, but the range is still
     * validated.
     */
    open fun insertOne(minSpanX: Int, minSpanY: Int, existing: IconSelection?) {
        validateRange(minSpanX, minSpanY)
        if (existing != null) {
            existing.validate()
            insert(
                ItemEntry(
                    x = minSpanX,
                    y = minSpanY,
                    item = existing.itemKey,
                    orderInScreen = queryRange(minSpanX, minSpanY).size
                )
            )
        }
    }

    /**
     * Orders follow list positions 0, 1, 2 and so on, and an empty list writes nothing. Every
     * selection is validated before the single insertAll, so a failure stops all writes.
     */
    open fun replaceRange(minSpanX: Int, minSpanY: Int, items: List<IconSelection>) {
        validateRange(minSpanX, minSpanY)
        if (items.isNotEmpty()) {
            insertAll(buildList(items.size) {
                for ((position, selection) in items.withIndex()) {
                    selection.validate()
                    add(
                        ItemEntry(
                            x = minSpanX,
                            y = minSpanY,
                            item = selection.itemKey,
                            orderInScreen = position
                        )
                    )
                }
            })
        }
    }
}

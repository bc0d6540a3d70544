/*
 * Implements the shortcut repository with SQL on the shortcuts table, getting the database from
 * the supplied function on each call. Reads go through rows(), which orders by position then
 * row_id, so the list indices used by moveItem, removeAt, reorder and getIndexes count places in
 * that order. Inserts go through write(), with or without an explicit row_id. writePositions()
 * renumbers positions from 0 in one transaction.
 */
package dralalio.launcher.shortcut

import androidx.sqlite.db.SupportSQLiteDatabase
import common.Moves
import dralalio.launcher.savesystem.inTransaction
import dralalio.launcher.savesystem.placeholders
import dralalio.launcher.savesystem.queryList

/**
 * [ShortcutRepository] over the shortcuts table; the launcher's order is the position column.
 * Column names given by callers must be one of [COLUMNS]; values are always bound as parameters.
 */
internal class ShortcutTable(private val db: () -> SupportSQLiteDatabase) : ShortcutRepository {

    /**
     * The where text is spliced into the SQL, so only clauses built in this class go there and
     * values travel in args. row_id breaks ties between equal positions, keeping the order stable.
     */
    private fun rows(where: String = "", args: Array<out Any?> = emptyArray()): List<ShortcutEntity> =
        db().queryList("SELECT * FROM shortcuts $where ORDER BY position, row_id", args, ShortcutEntity.Companion::read)

    private fun column(name: String): String {
        // Column names can't be bound as parameters, so they are checked against the fixed set;
        // any other name throws IllegalArgumentException.
        require(name in COLUMNS) { "Unknown column: $name" }
        return name
    }

    override fun getAllShortcuts(): List<ShortcutEntry> = rows().map(::ShortcutEntry)

    /**
     * The group is matched against user_id, the user serial.
     */
    override fun getIdsForGroup(group: Int): List<Int> =
        db().queryList("SELECT row_id FROM shortcuts WHERE user_id = ? ORDER BY position, row_id", arrayOf(group)) { it.getInt(0) }

    override fun saveAll(shortcuts: List<ShortcutEntity>) {
        // All rows are written in one inTransaction block; replace lets rows that have a row_id
        // overwrite their stored row.
        db().inTransaction { shortcuts.forEach { write(this, it, replace = true) } }
    }

    override fun update(shortcut: ShortcutEntity) {
        db().execSQL(
            "UPDATE shortcuts SET shortcut_id = ?, package_name = ?, user_id = ?, label = ?, position = ?, " +
                "last_changed = ?, activity = ?, rank = ?, flags = ? WHERE row_id = ?",
            arrayOf(shortcut.shortcutId, shortcut.packageName, shortcut.userId, shortcut.label, shortcut.position,
                shortcut.lastChangedTimestamp, shortcut.activity, shortcut.rank, shortcut.flags, shortcut.rowId)
        )
    }

    override fun delete(shortcut: ShortcutEntity) {
        db().execSQL("DELETE FROM shortcuts WHERE row_id = ?", arrayOf(shortcut.rowId))
    }

    override fun removeIds(ids: List<Int>) {
        // An empty list runs no statement; otherwise placeholders(ids.size) gives one mark for
        // each bound id.
        if (ids.isEmpty()) return
        db().execSQL("DELETE FROM shortcuts WHERE row_id IN (${placeholders(ids.size)})", ids.toTypedArray())
    }

    override fun queryByGroup(column: String, value: String, group: Long): List<ShortcutEntity> =
        rows("WHERE ${column(column)} = ? AND user_id = ?", arrayOf(value, group))

    override fun findOne(column: String, value: String, group: Long): ShortcutEntity? =
        queryByGroup(column, value, group).firstOrNull()

    /**
     * COUNT(*) returns one row, so this gives the count, 0 when the user has no rows.
     */
    override fun countByGroup(group: Long): Int? =
        db().queryList("SELECT COUNT(*) FROM shortcuts WHERE user_id = ?", arrayOf(group)) { it.getInt(0) }.firstOrNull()

    override fun findByRowId(id: Long): List<ShortcutEntity> = rows("WHERE row_id = ?", arrayOf(id))

    override fun clear() {
        db().execSQL("DELETE FROM shortcuts")
    }

    override fun getIndexes(keyId: String, groupId: Long): IntArray {
        val all = rows()
        // Returns places in the ordered list, not row ids; matching rows at places 1 and 4 give
        // [1, 4].
        return all.indices.filter { all[it].shortcutId == keyId && all[it].userId == groupId }.toIntArray()
    }

    /**
     * Plain INSERT, so a nonzero rowId that already exists fails with a constraint error from
     * execSQL.
     */
    override fun insert(shortcut: ShortcutEntity) = write(db(), shortcut, replace = false)

    override fun replaceAll(items: List<ShortcutEntity>) {
        db().inTransaction {
            // Empties the table, then writes rows with positions renumbered from their place in
            // the list; nonzero row ids are kept.
            execSQL("DELETE FROM shortcuts")
            items.forEachIndexed { i, it -> write(this, it.copy(position = i), replace = false) }
        }
    }

    /**
     * Moves are handled by the repository's MoveApplier, which is given this table.
     */
    override fun applyMoves(moves: List<Moves.Move>) = ShortcutRepository.MoveApplier.applyMoves(this, moves)

    override fun queryByPackage(packageName: String, userId: Long): List<ShortcutEntry> =
        rows("WHERE package_name = ? AND user_id = ?", arrayOf(packageName, userId)).map(::ShortcutEntry)

    override fun getAllItems(): List<ShortcutEntity> = rows()

    override fun moveItem(fromIndex: Int, toIndex: Int) {
        val list = rows().toMutableList()
        // Both indices must name existing rows; otherwise IllegalArgumentException.
        require(fromIndex in list.indices && toIndex in list.indices) { "Move $fromIndex -> $toIndex of ${list.size}" }
        // Removes, then inserts at toIndex: moving 0 to 2 in [A, B, C] gives [B, C, A].
        list.add(toIndex, list.removeAt(fromIndex))
        writePositions(list)
    }

    override fun getById(id: Int): ShortcutEntity? = rows("WHERE row_id = ?", arrayOf(id)).firstOrNull()

    override fun removeAt(index: Int) {
        val list = rows()
        // An index out of range deletes nothing.
        if (index in list.indices) delete(list[index])
    }

    /**
     * Bitwise test in SQL: only rows with the enabled bit set.
     */
    override fun getShortcuts(): List<ShortcutEntity> = rows("WHERE flags & ? != 0", arrayOf(ShortcutEntity.FLAG_ENABLED))

    override fun getAllRows(): List<ShortcutEntity> = rows()

    override fun reorder(indices: IntArray) {
        val list = rows()
        // Each current index must appear exactly once; [2, 0, 1] on three rows puts the row at
        // place 2 first.
        require(indices.size == list.size && indices.sorted() == list.indices.toList()) { "Not a permutation" }
        writePositions(indices.map { list[it] })
    }

    override fun findAll(column: String, value: String, group: Long): List<ShortcutEntity> = queryByGroup(column, value, group)

    /**
     * The first match by label for that user, in position order.
     */
    override fun findIdByName(name: String, group: Long): Int? = findOne("label", name, group)?.rowId

    override fun findIdByKey(name: String, key: String, group: Long): Int? =
        rows("WHERE label = ? AND shortcut_id = ? AND user_id = ?", arrayOf(name, key, group)).firstOrNull()?.rowId

    private fun writePositions(ordered: List<ShortcutEntity>) {
        db().inTransaction {
            // Every listed row gets its list index as its position, all in one transaction.
            ordered.forEachIndexed { i, e -> execSQL("UPDATE shortcuts SET position = ? WHERE row_id = ?", arrayOf(i, e.rowId)) }
        }
    }

    private fun write(db: SupportSQLiteDatabase, e: ShortcutEntity, replace: Boolean) {
        // rowId 0 gives a plain INSERT without row_id, so the table assigns one; rowId 7 with
        // replace gives INSERT OR REPLACE with row_id 7, overwriting stored row 7.
        val verb = if (replace && e.rowId != 0) "INSERT OR REPLACE" else "INSERT"
        val idColumn = if (e.rowId != 0) "row_id, " else ""
        val args = ArrayList<Any?>()
        if (e.rowId != 0) args.add(e.rowId)
        // Value order must match the column list in the statement below.
        args.addAll(listOf(e.shortcutId, e.packageName, e.userId, e.label, e.position, e.lastChangedTimestamp, e.activity, e.rank, e.flags))
        db.execSQL(
            "$verb INTO shortcuts (${idColumn}shortcut_id, package_name, user_id, label, position, last_changed, activity, rank, flags) " +
                "VALUES (${placeholders(args.size)})",
            args.toTypedArray()
        )
    }

    companion object {
        /**
         * Must match the columns in CREATE; column() checks against this set.
         */
        val COLUMNS = setOf("row_id", "shortcut_id", "package_name", "user_id", "label", "position", "last_changed", "activity", "rank", "flags")

        /**
         * AUTOINCREMENT ids start at 1 and are not reused after deletes, so rowId 0 never names a
         * stored row.
         */
        const val CREATE = "CREATE TABLE IF NOT EXISTS shortcuts (row_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "shortcut_id TEXT NOT NULL, package_name TEXT NOT NULL, user_id INTEGER NOT NULL, label TEXT NOT NULL, " +
            "position INTEGER NOT NULL, last_changed INTEGER NOT NULL, activity TEXT, rank INTEGER NOT NULL, flags INTEGER NOT NULL)"
    }
}

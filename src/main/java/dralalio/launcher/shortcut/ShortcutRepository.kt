/*
 * Declares how shortcut rows are stored, looked up by group, column, package, id or name, saved in
 * bulk, and reordered. MoveApplier turns a list of moves into moveItem calls on any repository.
 */
package dralalio.launcher.shortcut

import app.launcher.model.ItemKey
import common.Moves

interface ShortcutRepository {

    fun getAllShortcuts(): List<ShortcutEntry>

    fun getIdsForGroup(group: Int): List<Int>

    fun saveAll(shortcuts: List<ShortcutEntity>)

    fun update(shortcut: ShortcutEntity)

    fun delete(shortcut: ShortcutEntity)

    fun removeIds(ids: List<Int>)

    fun queryByGroup(column: String, value: String, group: Long): List<ShortcutEntity>

    fun findOne(column: String, value: String, group: Long): ShortcutEntity?

    fun countByGroup(group: Long): Int?

    fun findByRowId(id: Long): List<ShortcutEntity>

    fun clear()

    fun getIndexes(keyId: String, groupId: Long): IntArray

    fun insert(shortcut: ShortcutEntity)

    fun replaceAll(items: List<ShortcutEntity>)

    fun applyMoves(moves: List<Moves.Move>)

    fun queryByPackage(packageName: String, userId: Long): List<ShortcutEntry>

    fun getAllItems(): List<ShortcutEntity>

    fun moveItem(fromIndex: Int, toIndex: Int)

    fun getById(id: Int): ShortcutEntity?

    fun removeAt(index: Int)

    fun getShortcuts(): List<ShortcutEntity>

    fun getAllRows(): List<ShortcutEntity>

    fun reorder(indices: IntArray)

    fun findAll(column: String, value: String, group: Long): List<ShortcutEntity>

    fun findIdByName(name: String, group: Long): Int?

    fun findIdByKey(name: String, key: String, group: Long): Int?

    object MoveApplier {

        // Moves are applied one at a time, in list order. If the third move has a non-shortcut key
        // type, check throws IllegalStateException after the first two have already gone through
        // moveItem, and nothing undoes them.
        fun applyMoves(repository: ShortcutRepository, moves: List<Moves.Move>) {
            for (move in moves) {
                check(move.group.key.type == ItemKey.TYPE_SHORTCUT)
                // The key id of the moved group is passed as the fromIndex of moveItem, and
                // move.to as the toIndex.
                repository.moveItem(move.group.key.id, move.to)
            }
        }
    }
}

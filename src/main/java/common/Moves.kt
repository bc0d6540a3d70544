package common

import app.launcher.model.ItemKey

/** Reorderings of the launcher's lists. */
object Moves {
    /** The moved item, keyed by its position in the list ([key].id) and kind ([key].type). */
    data class Group(val key: ItemKey)

    /** Move [group]'s item to position [to]. */
    data class Move(val group: Group, val to: Int)
}

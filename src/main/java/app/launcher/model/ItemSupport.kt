package app.launcher.model

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import kotlin.math.roundToInt

/** What a product row shows: its type and place in the row list. */
interface ProductRowInfo {
    val type: RowType
    val index: Int
}

/** Row ids of product rows: typed rows keep the key type, untyped ones only the key id. */
object RowIds {
    fun withType(item: IconSelection): Long = ItemIds.idFor(item)
    fun withoutType(item: IconSelection): Long = item.itemKey.id.toLong()
}

/** Equality of row contents: texts by their characters, drawables by their shared state. */
object ContentCompare {
    fun areEqual(a: CharSequence?, b: CharSequence?): Boolean = a?.toString() == b?.toString()

    fun areEqual(a: Drawable?, b: Drawable?): Boolean =
        a === b || (a != null && b != null && a.constantState != null && a.constantState == b.constantState)
}

object RoundUtils {
    /** Rounds half up to the nearest Int. */
    fun round(value: Float): Int = value.roundToInt()
}

/**
 * Whether the wide layout (large screens, at least 600dp at their smallest side) is used. It
 * follows the system configuration unless set.
 */
object WideLayout {
    @Volatile
    private var forced: Boolean? = null

    fun set(enabled: Boolean?) {
        forced = enabled
    }

    fun isEnabled(): Boolean = forced ?: isWide(Resources.getSystem().configuration)

    fun isWide(config: Configuration): Boolean = config.smallestScreenWidthDp >= 600
}

/** A unit of background work reported through UsageCallback. */
class Task(val id: Long, val name: String)

/** How far a task got: [done] of [total]. */
class Progress(val done: Long, val total: Long)

/** What a task gave back: a status code and body text. */
class Response(val code: Int, val body: String)

/** An item as the model keeps it: its key and descriptor. */
interface ItemModel {
    val itemKey: ItemKey
    val itemDescriptor: ItemDescriptor
}

/** Something stored as text and read back. */
interface SerializableEntry {
    fun serialize(): String
}

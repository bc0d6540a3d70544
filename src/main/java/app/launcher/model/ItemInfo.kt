/*
 * Holds a launcher item's fixed key and descriptor together with its label, icon URI, type,
 * container and grid position, and loads its icon lazily. Subclasses call bind to fill the mutable
 * state from a record whose id must match the key. loadIconAsync loads the icon off the main
 * thread and caches it; setImageAsync and the removal dialog both build on it. Equality and
 * hashing depend only on itemKey. A preference chooses between two comparators, each ordering
 * first by container and finally by descending id.
 */
package app.launcher.model

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View

import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.ItemModel
import dralalio.launcher.dialog.LauncherDialogFragment
import dralalio.launcher.scrollbar.Container
import dralalio.launcher.util.LaunchOptions

import java.util.Comparator
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class ItemInfo(
    protected val launcher: ItemModel,
    val itemDescriptor: ItemDescriptor,
    val itemKey: ItemKey
) : LabeledIconSource {

    protected val context: Context = launcher.context

    /**
     * Holds the earliest time the next tryThrottle call may succeed, not the time of the last
     * action.
     */
    private var lastActionTime = 0L
    private var icon: Drawable? = null
    /**
     * Kept apart from icon being null, so a load that returned no drawable still counts as done
     * and is not retried.
     */
    private var hasIcon = false
    private var itemType = 0

    /**
     * Column and row are atomics so they can be set and read from different threads without
     * further locking.
     */
    private val column = AtomicInteger()
    private val row = AtomicInteger()

    @JvmField
    protected var container: Container? = null
    private var label: String? = null
    private var iconUri: String? = null

    /**
     * Returns true at most once every 30 minutes.
     */
    fun tryThrottle(time: Long): Boolean {
        // Example: tryThrottle(1000) returns true and stores 1,801,000; a call at 1,000,000 then
        // returns false, and a call at 1,801,000 returns true.
        if (time >= lastActionTime) {
            lastActionTime = time + DateUtils.MINUTE_IN_MILLIS * 30
            return true
        }
        return false
    }

    fun requirePersistable(): ItemInfo {
        // Persisting needs a nonzero key id and a subclass that opts in through isPersistable.
        check(itemKey.id != 0) { "ItemInfo ID is 0" }
        check(isPersistable()) { "ItemInfo can only be persisted if isPersistable is set to true" }
        return this
    }

    open fun setIcon(icon: Drawable?) {
        this.icon = icon
    }

    open fun setIconLoaded(loaded: Boolean) {
        this.hasIcon = loaded
    }

    /**
     * The base class supports no removal; subclasses that can be removed override this.
     */
    open fun onRemoved(launcher: AppContainer) {
        throw UnsupportedOperationException()
    }

    open fun onPlaced(launcher: AppContainer, target: Rect, options: Bundle?) {}

    protected open fun setContainer(container: Container?) {
        this.container = container
    }

    open fun getDescriptorContainer(): Container {
        // Throws until bind or setContainer has supplied a container, which the comparators rely
        // on.
        return container ?: throw NullPointerException()
    }

    open fun canPin(): Boolean = false

    open fun isPersistable(): Boolean = false

    open val isDraggable: Boolean get() = false

    open fun isMovable(): Boolean = true

    open fun isDeletable(): Boolean = false

    abstract fun open(
        launcher: AppContainer,
        view: View? = null,
        source: LaunchSource? = null,
        options: Bundle? = LaunchOptions.forView(view)
    )

    protected fun onOpenItem(appContainer: AppContainer, source: LaunchSource?) {
        launcher.launchHandler.launchItem(appContainer, this, source)
    }

    fun setColumn(column: Int) {
        this.column.set(column)
    }

    protected fun bind(
        id: Int,
        label: String,
        iconUri: String,
        icon: Drawable?,
        itemType: Int,
        container: Container,
        column: Int,
        row: Int
    ) {
        // The key is fixed at construction, so bind only accepts data for that same id.
        require(id == itemKey.id) { "id doesn't match: $id vs ${itemKey.id}" }

        this.label = label
        this.iconUri = iconUri
        this.itemType = itemType
        setContainer(container)
        this.column.set(column)
        this.row.set(row)

        setIcon(icon)
        // Passing a null icon leaves the loaded flag false, so a later loadIconAsync will call
        // loadIcon.
        setIconLoaded(getIcon() != null)
    }

    suspend fun loadIconAsync(): Drawable? {
        if (hasIcon()) {
            return getIcon()
        }
        // loadIcon runs on the IO dispatcher; the result is stored back on the caller's context.
        val drawable = withContext(Dispatchers.IO) {
            loadIcon()
        }
        setIcon(drawable)
        // The flag is set even when loadIcon returned null.
        setIconLoaded(true)
        return getIcon()
    }

    fun setImageAsync(target: IconTarget) {
        if (hasIcon()) {
            target.showIcon(getIcon())
        } else target.setLoadJob(launcher.launch {
            loadIconAsync()
            if (isActive) {
                target.showLoadedIcon(getIcon())
            }
        })
    }

    protected fun openRemoveConfirmationDialog(
        messageRes: Int,
        onConfirm: (LauncherDialogFragment, View) -> Unit
    ) {
        launcher.launch {
            // The icon is awaited before the dialog is built so the dialog shows it.
            val icon = loadIconAsync()
            launcher.dialogManager.show { builder ->
                builder.setTitle(getLabel())
                builder.setIcon(icon, false)
                builder.setMessage(messageRes)
                builder.setPositiveButton(R.string.button_okay, onClick = onConfirm)
                builder.setNegativeButton()
            }
        }
    }

    abstract override fun loadIcon(): Drawable?

    override fun hasIcon(): Boolean = hasIcon

    override fun isAvailable(): Boolean = false

    override fun getIcon(): Drawable? = icon

    fun getIconUri(): String = iconUri ?: throw NullPointerException()

    override fun getLabelText(): CharSequence = getLabel()

    fun getLabel(): String = label ?: throw NullPointerException()

    fun getColumn(): Int = column.get()

    fun getRow(): Int = row.get()

    fun getItemType(): Int = itemType

    fun getKeyKind(): Int = itemKey.kind

    fun getDescriptorName(): String = itemDescriptor.name

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemInfo) return false
        // Label, icon and position are ignored, so two instances with the same key are equal;
        // hashCode agrees.
        return itemKey == other.itemKey
    }

    override fun hashCode(): Int {
        return itemKey.hashCode()
    }

    override fun toString(): String {
        // getLabel throws before bind has set a label, so this does too.
        return "${getLabel()}($itemKey)"
    }

    companion object {

        fun sortOrder(model: ItemModel): Comparator<ItemInfo> = model.sortComparator

        /**
         * Orders by container, then icon URI, then by id.
         */
        private val plainComparator = Comparator<ItemInfo> { o1, o2 ->
            var ret = o1.getDescriptorContainer().compareTo(o2.getDescriptorContainer())
            if (ret != 0) return@Comparator ret

            ret = o1.getIconUri().compareTo(o2.getIconUri())
            if (ret != 0) return@Comparator ret

            // Subtracting in this order puts higher ids first: ids 5 and 9 give 9 minus 5, which
            // is 4, so the item with id 9 sorts before the one with id 5.
            return@Comparator o2.itemKey.id - o1.itemKey.id
        }

        private val smartComparator = Comparator<ItemInfo> { o1, o2 ->
            var ret = o1.getDescriptorContainer().compareTo(o2.getDescriptorContainer())
            if (ret != 0) return@Comparator ret

            // Larger column, then larger row, comes first within the same container.
            ret = o2.getColumn() - o1.getColumn()
            if (ret != 0) return@Comparator ret

            ret = o2.getRow() - o1.getRow()
            if (ret != 0) return@Comparator ret

            ret = o1.getIconUri().compareTo(o2.getIconUri())
            if (ret != 0) return@Comparator ret

            return@Comparator o2.itemKey.id - o1.itemKey.id
        }

        val ItemModel.sortComparator: Comparator<ItemInfo>
            get() = if (prefs.getBoolean("dralalio.launcher.key.SMART_SORT", true)) {
                smartComparator
            } else {
                plainComparator
            }

    }
}

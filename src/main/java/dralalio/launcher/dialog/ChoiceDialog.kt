package dralalio.launcher.dialog

import android.content.Context
import android.graphics.Typeface
import dralalio.launcher.core.ItemModel

/**
 * A list of choices (one of them checked) and toggles, shown by [LauncherDialogFragment]. Picking a
 * choice runs its action, the select listener and the results callback, then dismisses (unless
 * told otherwise); flipping a toggle reports the results and keeps the dialog open.
 */
class ChoiceDialog<T>(container: ItemModel, block: ChoiceDialog.Builder<T>.(ChoiceDialog.Builder<T>) -> Unit) : BaseDialog() {

    val content: Content = Builder<T>(container.context).also { it.block(it) }.build()

    override fun createHolder(context: DialogContext): DialogHolder<*> = LauncherDialogFragment(context, this)

    /** What the dialog lists, fixed when built. */
    class Content(
        val title: CharSequence?,
        val message: CharSequence?,
        val hint: CharSequence?,
        val entries: List<Entry>,
        val buttons: List<Pair<CharSequence, () -> Unit>>,
        val dismissOnSelect: Boolean,
        private val onSelect: ((Any?) -> Unit)?,
        private val onResults: ((List<Any?>) -> Unit)?
    ) {
        /** A choice (single selection) or a toggle (on/off) with its key. */
        class Entry(
            val key: Any?,
            val label: CharSequence,
            val summary: CharSequence?,
            val typeface: Typeface?,
            val isToggle: Boolean,
            val checked: Boolean,
            val action: (() -> Unit)?,
            val onLongClick: (() -> Unit)?
        )

        /** Reports a pick: the entry's action, the select listener, then the results callback. */
        fun select(entry: Entry, results: List<Any?>) {
            if (!entry.isToggle) {
                entry.action?.invoke()
                onSelect?.invoke(entry.key)
            }
            onResults?.invoke(results)
        }

        open class Builder(val context: Context) {
            protected val entries = mutableListOf<MutableEntry>()
            protected val checkedKeys = mutableListOf<Any?>()
            private var title: CharSequence? = null
            private var message: CharSequence? = null
            private var hint: CharSequence? = null
            private val buttons = mutableListOf<Pair<CharSequence, () -> Unit>>()
            private var dismissOnSelect = true
            protected var onSelect: ((Any?) -> Unit)? = null
            protected var onResults: ((List<Any?>) -> Unit)? = null

            protected class MutableEntry(
                val key: Any?, val label: CharSequence, val summary: CharSequence?, val typeface: Typeface?,
                val isToggle: Boolean, var checked: Boolean, val action: (() -> Unit)?, val onLongClick: (() -> Unit)?
            )

            fun setTitle(res: Int) = setTitle(context.getText(res))
            fun setTitle(text: CharSequence) { title = text }
            fun setMessage(res: Int) { message = context.getText(res) }
            fun setHint(res: Int) { hint = context.getText(res) }

            /** A choice keyed by [key]; [onLongClick] runs on a long press. */
            fun addItem(
                key: Any?,
                titleRes: Int = 0,
                title: CharSequence = context.getText(titleRes),
                subtitle: CharSequence? = null,
                typeface: Typeface? = null,
                onLongClick: (() -> Unit)? = null
            ) {
                entries += MutableEntry(key, title, subtitle, typeface, false, false, null, onLongClick)
            }

            /** A keyless choice running [action] when picked. */
            fun item(titleRes: Int, checked: Boolean = false, action: () -> Unit) {
                entries += MutableEntry(null, context.getText(titleRes), null, null, false, checked, action, null)
            }

            fun setSelectedKey(key: Any?) { checkedKeys += key }

            fun setOnSelectListener(dismissOnSelect: Boolean = true, listener: (Any?) -> Unit) {
                this.dismissOnSelect = dismissOnSelect
                onSelect = listener
            }

            fun addButton(res: Int, action: () -> Unit) { buttons += context.getText(res) to action }

            fun build(): Content {
                // The last checked choice wins; toggles are checked by key independently.
                val lastChoice = entries.lastOrNull { !it.isToggle && (it.checked || (it.key != null && it.key in checkedKeys)) }
                val built = entries.map {
                    val checked = if (it.isToggle) it.key in checkedKeys else it === lastChoice
                    Entry(it.key, it.label, it.summary, it.typeface, it.isToggle, checked, it.action, it.onLongClick)
                }
                return Content(title, message, hint, built, buttons.toList(), dismissOnSelect, onSelect, onResults)
            }
        }
    }

    /** The typed builder: values of type [T], results and clicks reported as [T]. */
    class Builder<T>(context: Context) : Content.Builder(context) {
        /** The last value marked checked; choices replace each other, toggles add up. */
        var checkedItem: T?
            @Suppress("UNCHECKED_CAST") get() = checkedKeys.lastOrNull() as T?
            set(value) { checkedKeys += value }

        fun addChoice(value: T, titleRes: Int = 0, label: CharSequence = context.getText(titleRes)) {
            entries += MutableEntry(value, label, null, null, false, false, null, null)
        }

        fun addOption(value: T, titleResId: Int, descriptionResId: Int = 0) {
            val description = if (descriptionResId != 0) context.getText(descriptionResId) else null
            entries += MutableEntry(value, context.getText(titleResId), description, null, false, false, null, null)
        }

        fun addToggle(value: T, titleRes: Int, summaryRes: Int = 0) {
            val summary = if (summaryRes != 0) context.getText(summaryRes) else null
            entries += MutableEntry(value, context.getText(titleRes), summary, null, true, false, null, null)
        }

        fun setSelectedValue(value: T) { checkedItem = value }

        /** Told the checked choice followed by the checked toggles after every change. */
        @Suppress("UNCHECKED_CAST")
        fun setResultsCallback(callback: (List<T>) -> Unit) {
            onResults = { callback(it as List<T>) }
        }

        @Suppress("UNCHECKED_CAST")
        fun setItemClickListener(itemClickListener: (T) -> Unit) {
            onSelect = { itemClickListener(it as T) }
        }
    }

    companion object {
        /** Shows a choice dialog built by [block] through the container's dialog manager. */
        fun show(container: ItemModel, block: Content.Builder.(Content.Builder) -> Unit) {
            container.dialogManager.show(ChoiceDialog<Any?>(container) { block(it, it) })
        }
    }
}

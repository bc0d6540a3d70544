package common

import android.content.Context
import dralalio.launcher.settings.SettingsNavigator

/**
 * A node of the settings tree: a category (with children) or an entry. Its texts are kept as
 * resources or text and resolved when shown; [update] tells the screen to show it anew.
 */
abstract class PreferenceItem(val key: String) {
    private var titleRes = 0
    private var titleText: CharSequence? = null
    private var summaryRes = 0
    private var summaryText: CharSequence? = null
    var iconRes = 0
        private set
    private var shown = true
    val isVisible: Boolean get() = shown
    /** The category listener this item belongs to. */
    var listener: PreferenceItemListener? = null
        internal set

    open val children: List<PreferenceItem> get() = emptyList()

    fun setTitle(res: Int) { titleRes = res; titleText = null }
    fun setTitle(text: CharSequence?) { titleText = text; titleRes = 0 }
    fun setSummaryRes(res: Int) { summaryRes = res; summaryText = null }
    fun setSummary(text: CharSequence?) { summaryText = text; summaryRes = 0 }
    fun setIcon(res: Int) { iconRes = res }
    fun setVisible(visible: Boolean) { shown = visible }

    fun getTitle(context: Context): CharSequence? = titleText ?: titleRes.takeIf { it != 0 }?.let(context::getText)
    fun getSummary(context: Context): CharSequence? = summaryText ?: summaryRes.takeIf { it != 0 }?.let(context::getText)

    /** Tells whoever shows this item that it changed. */
    fun update() {
        listener?.onItemChanged(this)
    }

    /** A category's items, in order. */
    class Category(key: String, override val children: List<PreferenceItem>) : PreferenceItem(key)

    /**
     * Builds a category ([setTitle], [setIcon], [setVisible], [buildItem] its entries, then [build])
     * and passes changes of its items up to the root, whose observers show them.
     */
    class PreferenceItemListener private constructor(
        private val parent: PreferenceItemListener?,
        private val rootNavigator: SettingsNavigator?,
        val key: String
    ) {
        /** The root of a settings screen; items opened from it go to [navigator]. */
        constructor(navigator: SettingsNavigator) : this(null, navigator, "root")
        constructor(parent: PreferenceItemListener, key: String) : this(parent, null, key)

        private var titleRes = 0
        private var iconRes = 0
        private var visible = true
        private val items = mutableListOf<PreferenceItem>()
        private val observers = mutableListOf<(PreferenceItem) -> Unit>()

        val navigator: SettingsNavigator get() = rootNavigator ?: parent!!.navigator

        fun setTitle(res: Int) { titleRes = res }
        fun setIcon(res: Int) { iconRes = res }
        fun setVisible(visible: Boolean) { this.visible = visible }

        /** Adds [item] to this category. */
        fun buildItem(item: PreferenceItem) {
            item.listener = this
            items += item
        }

        fun build(): PreferenceItem = Category(key, items.toList()).also {
            it.setTitle(titleRes)
            it.setIcon(iconRes)
            it.setVisible(visible)
            it.listener = this
        }

        fun addObserver(observer: (PreferenceItem) -> Unit) { observers += observer }
        fun removeObserver(observer: (PreferenceItem) -> Unit) { observers -= observer }

        fun onItemChanged(item: PreferenceItem) {
            observers.toList().forEach { it(item) }
            parent?.onItemChanged(item)
        }
    }
}

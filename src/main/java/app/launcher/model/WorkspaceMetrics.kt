/*
 * Computes pixel layout values for the workspace from the window height, the theme's action bar
 * size, dimension resources and the latest window insets. setHeightAndRecompute sets the height,
 * reloads toolbar height and bottom padding, recomputes the favorites top padding, restores the
 * user's stored padding fraction and then notifies registered LayoutListeners. updateWindowInsets
 * only stores insets and neither recomputes nor notifies, so insets should be set before the
 * height for the favorites padding to account for them. The user's custom top padding is saved to
 * SharedPreferences as a fraction of the clamped default padding.
 */
package app.launcher.model

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.view.WindowInsets
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.util.DeviceFlags

class WorkspaceMetrics(private val context: Context, private val preferences: SharedPreferences) {

    /**
     * Pixels per dp, read once; the dp constants 80 and 500 used below are multiplied by it.
     */
    private val density: Float = getDensity(context)
    private val listeners: MutableList<LayoutListener> = ArrayList()
    private var height = 0
    private var toolbarHeight: Int = 0
    private var favoritesTopPadding: Int = 0
    private var bottomPadding: Int = 0
    private var currentTopPadding: Int = 0
    /**
     * Stays null until the first updateWindowInsets call, and until then every inset getter
     * returns 0.
     */
    private var windowInsets: WindowInsets? = null
    private var spacing: Int = 0

    interface LayoutListener {
        fun onLayoutChanged(metrics: WorkspaceMetrics)
    }

    init {
        getScaledDensity(context)
        context.resources.getDimensionPixelSize(R.dimen.toolbar_box_margin_vertical)
    }

    /**
     * Example with usableHeight 2000 and density 2.625: (2000 - 1312.5 + 400) / 2 = 543.75, which
     * rounds to about 544 and is then raised to at least the toolbar height.
     */
    private fun computeFavoritesTopPadding(): Int {
        val padding = RoundUtils.round((usableHeight - 500 * density + usableHeight * 0.2f) / 2)
        return padding.coerceAtLeast(toolbarHeight)
    }

    private fun computeContentHeight(): Int {
        return usableHeight - toolbarHeight
    }

    /**
     * With density 2, the content height is clamped to the range 160..1000 px.
     */
    fun computeTopSpacing(): Int {
        return computeContentHeight().coerceIn((80 * density).toInt(), (500 * density).toInt())
    }

    private fun loadBottomPadding(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.bottom_padding)
    }

    /**
     * Returns 0 when the theme does not define actionBarSize; the typed array is recycled after
     * the value is read.
     */
    private fun loadActionBarSize(): Int {
        val attrs = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val size = attrs.getDimension(0, 0f).toInt()
        attrs.recycle()
        return size
    }

    fun getToolbarWithInset(): Int {
        return toolbarHeight + insetTop
    }

    /**
     * In the wide layout the arguments are ignored. Otherwise the top is the midpoint between the
     * favorites anchor and the lowest top that keeps the item above the bottom padding. It is kept
     * at or below minTop's floor and pulled up to fit maxBottom, never above minTop. Example:
     * anchor 550, height 2000, bottomPadding 100, itemHeight 300 gives 1075; with maxBottom 1300
     * the top becomes 1000.
     */
    fun computeCenteredPosition(minTop: Int, maxBottom: Int, itemHeight: Int): Int {
        var top = minTop
        if (WideLayout.isEnabled()) {
            return favoritesTopPadding + insetTop
        }
        val anchor = computeFavoritesAnchor()
        val idealTop = (anchor + (height - bottomPadding - itemHeight)) / 2
        top = top.coerceAtLeast(idealTop)
        if (top + itemHeight > maxBottom) {
            top = (maxBottom - itemHeight).coerceAtLeast(minTop)
        }
        return top
    }

    fun getAvailableHeight(): Int {
        return height - insetBottom
    }

    /**
     * Adds the toolbar padding to the action bar size; the toolbarHeight field set in
     * setHeightAndRecompute holds the action bar size alone.
     */
    fun computeToolbarHeight(): Int {
        val titleBarHeight = context.resources.getDimension(R.dimen.toolbar_padding_size).toInt()
        return loadActionBarSize() + titleBarHeight
    }

    fun setCurrentTopPadding(topPadding: Int) {
        currentTopPadding = topPadding
    }

    val usableHeight: Int
        get() = height - insetTop - insetBottom

    fun setSpacing(value: Int) {
        spacing = value
    }

    fun removeListener(listener: LayoutListener) {
        listeners.remove(listener)
    }

    /**
     * Returns true only when the insets were stored. In legacy mode whole objects are compared;
     * otherwise only the top and bottom system window insets are compared, so a change to side or
     * gesture insets alone is dropped. The first call always stores because the previous value is
     * null.
     */
    fun updateWindowInsets(insets: WindowInsets): Boolean {
        if (DeviceFlags.legacyInsets) {
            if (insets == windowInsets) {
                return false
            }
        } else {
            if (insets.systemWindowInsetTop == windowInsets?.systemWindowInsetTop &&
                insets.systemWindowInsetBottom == windowInsets?.systemWindowInsetBottom
            ) {
                return false
            }
        }
        windowInsets = insets
        return true
    }

    /**
     * Returns 0 when gesture insets are disabled or no insets have been received.
     */
    val systemGestureInsetBottom: Int
        get() = if (DeviceFlags.gestureInsets) {
            windowInsets?.systemGestureInsets?.bottom ?: 0
        } else {
            0
        }

    fun getHeight(): Int {
        return height
    }

    fun getToolbarHeight(): Int {
        return toolbarHeight
    }

    /**
     * The position is index times the section size, clamped to the lower half of the area below
     * the toolbar. With 1600 px available and 100 px sections, index 3 gives 800, index 12 gives
     * 1200 and index 20 gives 1600.
     */
    fun computeScrollbarSectionPosition(index: Int): Int {
        val availableHeight = (usableHeight - toolbarHeight).coerceAtLeast(0)
        val position = (index * context.resources.getDimension(R.dimen.scrollbar_section_size)).toInt()
        return position.coerceIn((availableHeight / 2f).toInt(), availableHeight)
    }

    /**
     * Scales the provider's minimum size by density.
     */
    fun getWidgetSize(info: AppWidgetProviderInfo): Point {
        return Point(
            (info.minWidth * density).toInt(),
            (info.minHeight * density).toInt(),
        )
    }

    /**
     * toolbarHeight must be loaded before favoritesTopPadding, which is floored at it. A stored
     * fraction of 1 (the default) restores the clamped default padding. Listeners are iterated
     * over a copy, so a callback may add or remove listeners without breaking the loop.
     */
    fun setHeightAndRecompute(height: Int) {
        this.height = height
        toolbarHeight = loadActionBarSize()
        favoritesTopPadding = computeFavoritesTopPadding()
        bottomPadding = loadBottomPadding()
        val percentage = preferences.getFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", 1f)
        currentTopPadding = clampFavoritesTopPadding(
            RoundUtils.round(clampedFavoritesTopPadding * percentage),
        )
        for (listener in ArrayList(listeners)) {
            listener.onLayoutChanged(this)
        }
    }

    /**
     * The upper bound is the smaller of the resource maximum and the height left between the top
     * inset and the larger bottom inset. The lower bound is capped at that upper bound, so
     * coerceIn never gets an inverted range.
     */
    fun clampFavoritesTopPadding(value: Int): Int {
        val maxValue = context.resources.getDimensionPixelSize(R.dimen.favorites_custom_top_padding_max)
        val safeMaxValue = maxValue.coerceAtMost(height - maxBottomInset - insetTop)
        val minValue = context.resources.getDimensionPixelSize(R.dimen.favorites_custom_top_padding_min)
            .coerceAtMost(safeMaxValue)
        return value.coerceIn(minValue, safeMaxValue)
    }

    val clampedFavoritesTopPadding: Int
        get() = favoritesTopPadding.coerceIn(
            context.resources.getDimensionPixelSize(R.dimen.favorites_top_padding_min),
            context.resources.getDimensionPixelSize(R.dimen.favorites_top_padding_max),
        )

    /**
     * Uses the larger of the system window bottom inset and the gesture bottom inset.
     */
    val maxBottomInset: Int
        get() = insetBottom.coerceAtLeast(systemGestureInsetBottom)

    /**
     * With a 100 px cell, a height of 150 becomes 200, because anything taller than one cell gets
     * at least two cells. A height of 80 is raised only to the minimum initial height.
     */
    fun clampWidgetHeight(height: Int): Int {
        val verticalCellSize = context.resources.getDimensionPixelSize(R.dimen.widget_virtual_cell_height)
        val minHeight: Int
        if (height > verticalCellSize) {
            minHeight = verticalCellSize * 2
        } else {
            minHeight = context.resources.getDimensionPixelSize(R.dimen.widget_min_initial_height)
        }
        return height.coerceAtLeast(minHeight)
    }

    fun getDensity(): Float {
        return density
    }

    fun getSpacing(): Int {
        return spacing
    }

    /**
     * Example: a current padding of 600 over a clamped default of 500 saves 1.2. The next
     * recompute multiplies this fraction by the new default and then clamps the result.
     */
    fun saveFavoritesTopPadding() {
        val newPercentage = currentTopPadding.toFloat() / clampedFavoritesTopPadding
        preferences.edit {
            putFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", newPercentage)
        }
    }

    fun getCurrentTopPadding(): Int {
        return currentTopPadding
    }

    /**
     * Places the anchor 10% below the favorites padding, so a padding of 500 gives 550.
     */
    fun computeFavoritesAnchor(): Int {
        return (favoritesTopPadding * 1.1f).toInt()
    }

    /**
     * Duplicates are not checked, so adding the same listener twice notifies it twice.
     * updateImmediately delivers the current values at once.
     */
    fun addListener(listener: LayoutListener, updateImmediately: Boolean) {
        listeners.add(listener)
        if (updateImmediately) {
            listener.onLayoutChanged(this)
        }
    }

    fun getWidgetPaddingTotal(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.widget_padding) * 2
    }

    fun getFavoritesTopPadding(): Int {
        return favoritesTopPadding
    }

    val insetTop: Int
        get() = windowInsets?.systemWindowInsetTop ?: 0

    val systemGestureInsetTop: Int
        get() = if (DeviceFlags.gestureInsets) {
            windowInsets?.systemGestureInsets?.top ?: 0
        } else {
            0
        }

    /**
     * Centers the item on center, then pushes it down to the favorites anchor but not past center,
     * and never above toolbar bottom minY. It is then raised to fit above the bottom inset, again
     * not above minY. Example: insetTop 50, toolbar 150, padding 500, center 700, size 400 gives
     * 500, which is lifted to 550.
     */
    fun computeClampedY(center: Int, size: Int): Int {
        var y = center
        val minY = insetTop + toolbarHeight
        val maxY = height - insetBottom
        val anchor = (insetTop + favoritesTopPadding).coerceAtLeast(minY)
        var clampedY = y - (size / 2f).toInt()
        if (clampedY < anchor) {
            clampedY = anchor.coerceAtMost(y).coerceAtLeast(minY)
        }
        if (clampedY + size > maxY) {
            clampedY = (maxY - size).coerceAtLeast(minY)
        }
        y = clampedY
        return y
    }

    val insetBottom: Int
        get() = windowInsets?.systemWindowInsetBottom ?: 0

    companion object {
        fun getDensity(context: Context): Float {
            return context.resources.displayMetrics.density
        }

        fun getScaledDensity(context: Context): Float {
            return context.resources.displayMetrics.scaledDensity
        }
    }
}

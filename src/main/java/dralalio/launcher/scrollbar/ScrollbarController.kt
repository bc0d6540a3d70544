/*
 * Drives the scrollbar's contents and visibility and relays scroll requests to the home screen as
 * HomeAction emissions. It registers itself as a home listener on construction. Lists reach
 * observers through itemsData: either the full list kept by setItems or a group's section items
 * chosen by setCurrentGroup, with showingFullList recording which one is live. When scrolling
 * stops, handleScrollChange reattaches any pending view, removes runs of the current group's
 * editable items from the view, and then reports to the callback.
 */
package dralalio.launcher.scrollbar

import androidx.lifecycle.MutableLiveData
import model.HomeAction
import app.launcher.model.HomeController
import app.launcher.model.ItemInfo
import model.ScrollAdapter
import model.ScrollCallback
import model.ScrollbarView
import model.Screen
import model.SectionGroup
import dralalio.launcher.core.LauncherModules
import dralalio.launcher.R
import dralalio.launcher.scrollbar.SectionedList.SectionEntry

class ScrollbarController(
    private val launcher: LauncherModules,
    private val scrollbarView: ScrollbarView,
    private val callback: ScrollCallback
) : HomeController.Listener {

    /**
     * Built once from context resources; getSettingsItem hands out this same instance.
     */
    private val settingsItem: Container = IconItem(
        launcher.getContext().getDrawable(R.drawable.ic_circle_small_24dp),
        launcher.getContext().getString(R.string.app_name_untranslated),
        ScrollbarMode.SETTINGS,
        launcher.getContext().getDrawable(R.drawable.ic_settings_24dp)
    )
    /**
     * Together with currentView this forms the pending attachment; detachView clears it, and
     * attachPendingView acts only when both are set.
     */
    private var selectedGroup: SectionGroup? = null
    private var currentView: ItemInfo? = null
    private val adapter: ScrollAdapter = scrollbarView.getAdapter()
    private var scrollInProgress = false
    private var items: List<SectionEntry> = emptyList()
    private var currentGroup: SectionGroup? = null
    /**
     * Starts false, so setItems publishes nothing until a hidden group switches to the full list.
     */
    private var showingFullList = false

    val itemsData = MutableLiveData<List<SectionEntry>>()
    val visibleData = MutableLiveData<Boolean>()
    /**
     * Read once here; later changes arrive only through setHideInHome.
     */
    private var hideInHome = launcher.getPreferences().getBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false)

    init {
        launcher.getNavigation().getHome().addListener(this)
    }

    fun setHideInHome(value: Boolean) {
        hideInHome = value
        updateVisibility()
    }

    fun getSettingsItem(): Container {
        return settingsItem
    }

    /**
     * Hidden only when hideInHome is set and the screen is home, e.g. hideInHome true on another
     * screen gives visible true; observers are notified only on a change.
     */
    fun updateVisibility(isHome: Boolean = scrollbarView.getScreen() == Screen.HOME) {
        val visible = !hideInHome || !isHome
        if (visibleData.value == null || visibleData.value != visible) {
            visibleData.setValue(visible)
        }
    }

    private fun scheduleCancel() {
        launcher.getNavigation().getHome().emitAction(HomeAction.SCROLL_CANCEL)
    }

    /**
     * The list is always kept, but published only while the full list is shown; otherwise a hidden
     * group republishes it later.
     */
    fun setItems(list: List<SectionEntry>) {
        this.items = list
        if (showingFullList) {
            itemsData.setValue(list)
        }
    }

    override fun onHidden() {
        scheduleCancel()
    }

    override fun onTick(tick: Long) {
    }

    fun isScrolling(): Boolean {
        return scrollInProgress
    }

    fun setCurrentGroup(group: SectionGroup) {
        // Switching to the full list publishes only on the first hidden group; currentGroup keeps
        // its previous value.
        if (group.isHidden()) {
            if (!showingFullList) {
                itemsData.setValue(items)
                showingFullList = true
            }
        } else {
            currentGroup = group
            showingFullList = false
            itemsData.setValue(group.getSectionItems())
        }
    }

    fun scrollToTop() {
        launcher.getNavigation().getHome().emitAction(HomeAction.SCROLL_TO_TOP)
    }

    fun handleScrollChange(sectionAdapter: SectionAdapter, scrolling: Boolean, position: Int) {
        scrollInProgress = scrolling
        if (!scrolling) {
            // Rows are removed only while the view's selected group is still the current group.
            val sameGroup = scrollbarView.getSelectedGroup() == currentGroup
            val group = currentGroup

            if (group != null) {
                val list = group.getItems()
                if (list != null) {
                    var startIndex = 0
                    // Rows already removed shift the later runs' positions in the view.
                    var removed = 0
                    attachPendingView()
                    // Each run of editable items ends at a non-editable item or at the end of the list
                    for (index in 0..list.size) {
                        if (index == list.size || !list[index].isEditable()) {
                            if (sameGroup) {
                                // E.g. editable flags [T,T,F,T] remove (0,2) at index 2, then (1,1)
                                // at index 4: the run at 3 has moved up by the 2 rows removed.
                                val count = index - startIndex
                                if (count > 0) {
                                    scrollbarView.removeRange(startIndex - removed, count)
                                    removed += count
                                }
                            }
                            // The next run starts after the non-editable item that closed this
                            // one.
                            startIndex = index + 1
                        }
                    }
                }
            }
            // Told even without a current group or item list.
            callback.onScrollingChanged(scrolling)
        } else {
            sectionAdapter.refresh()
            callback.onScrollingChanged(scrolling)
        }
    }


    fun attachViewToGroup(view: ItemInfo, group: SectionGroup) {
        currentView = view
        selectedGroup = group
        // During a scroll nothing is emitted; attachPendingView repeats the request once scrolling
        // stops.
        if (!scrollInProgress) {
            launcher.getNavigation().getHome().emitAction(HomeAction.SCROLL_TO_ITEM_INFO)
        }
    }

    fun cancelRecyclerScroll() {
        launcher.getNavigation().getHome().emitAction(HomeAction.SCROLL_RECYCLER_VIEW_CANCEL)
    }

    /**
     * The adapter is told of the removal only if the view is still in it; currentView is cleared
     * even without a selected group.
     */
    fun detachView(sectionAdapter: SectionAdapter) {
        if (currentView != null) {
            if (selectedGroup != null) {
                scrollbarView.setGroupSelected(selectedGroup!!, false)
                val viewIndex = adapter.indexOf(currentView!!)
                if (viewIndex >= 0) sectionAdapter.notifyItemRemoved(viewIndex)
                selectedGroup = null
            }
            currentView = null
        }
    }

    fun applyShortcuts(container: Container) {
        currentGroup?.getItems()?.forEach { it.attachTo(container) }
    }

    fun onGroupSelected(sectionAdapter: SectionAdapter, entry: SectionEntry) {
        // Headers scroll to the top only when the scrollbar view is disabled; other entries attach
        // the current group's items, not the entry's own, to the entry's section.
        if (entry.isHeader()) {
            if (!scrollbarView.isEnabled()) {
                scrollToTop()
            }
        } else {
            if (showingFullList) {
                scrollbarView.clear()
            }
            sectionAdapter.notifyItemChanged(entry)
            applyShortcuts(entry.section)
            scrollbarView.notifyChanged()
        }
    }

    fun attachPendingView() {
        val view = currentView
        val group = selectedGroup
        if (view != null && group != null) {
            attachViewToGroup(view, group)
        }
    }
}

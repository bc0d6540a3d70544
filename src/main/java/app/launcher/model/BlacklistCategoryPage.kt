/*
 * Shows the hidden apps as a category page and routes the user either into it or into the
 * hidden-app editor. buildItems reads the hidden apps from the app repository, sorts them with
 * IconSelection.comparator and lays them out in a SectionedList: a top bar, a section title, then
 * one AppItem per app. That list feeds both the page items and the scroll items. The companion's
 * onHideAppsClicked picks the entry point. With no hidden apps it first explains the feature in a
 * dialog and opens HiddenAppsEditPage only after the dialog is dismissed; otherwise it opens this
 * page directly. Both paths go through openAppList, which collapses the home screen before pushing
 * the page.
 */
package app.launcher.model

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.dialog.LauncherDialogFragment
import dralalio.launcher.dialog.SimpleDialog
import dralalio.launcher.scrollbar.SectionedList

class BlacklistCategoryPage(app: AppContainer) : CategoryPage(app, Category.BLACKLIST, arrayOf(ItemPages.PAGE_MOST_USED)) {
        /**
         * Built once per page instance and returned by getIconItem, so every call gives back the
         * same ActionIcon.
         */
        private val blacklistItem: ActionIcon = ActionIcon(getContext(), R.drawable.ic_edit_24dp)

        override fun getHeaderItem(): PageHeader {
            return PageHeader(getContext().getText(R.string.category_blacklist), priority = 1)
        }

        override fun onSettingsAction(): Boolean {
            SettingsLauncher.open(getAppContainer().getHomeScreen().getActivity(), LaunchAction.LAUNCH_SETTINGS)
            return true
        }

        override fun onResume() {
            super.onResume()
            // Refreshes the shared UI state on every resume, after the base class has done its own
            // resume handling.
            getAppContainer().getUiState().refresh()
        }

        override fun getIconItem(): ActionIcon {
            return blacklistItem
        }

        override fun buildItems(): Boolean {
            // The size of this sorted list is passed to SectionedList below as its sizing
            // argument.
            val hiddenApps = Lists.sortedWith(getAppContainer().getAppRepository().getHiddenApps().getItems(), IconSelection.comparator(getAppContainer()))
            val sectionedList = SectionedList(getAppContainer(), hiddenApps.size)
            sectionedList.addItem(TopBarItem(getAppContainer(), getAppContainer().getUiSettings().getTopBarMode()))
            sectionedList.addItem(SectionTitleItem(getAppContainer(), R.string.category_blacklist))
            for (app in hiddenApps) {
                sectionedList.addItem(AppItem(getAppContainer(), app))
            }
            // The page items and the scroll items both come from the same SectionedList, but the
            // scroll side uses getItemsOrEmpty.
            setItems(sectionedList.items)
            setScrollItems(sectionedList.getItemsOrEmpty())
            return true
        }

        override fun onInfoClick(view: View) {
            super.onInfoClick(view)
            // The info action puts the hidden-app editor on top of this page.
            getPageStack().push(HiddenAppsEditPage(getAppContainer()))
        }

        companion object {
        private fun openAppList(app: AppContainer, page: Page) {
            app.getHomeScreen().collapse()
            app.getPageStack().push(page)
            app.getEventLogger().logEvent("menu_open_hidden_apps")
        }

        fun onHideAppsClicked(app: AppContainer) {
            // An empty hidden list means this page would have nothing to show, so the user is sent
            // to the editor through an explanatory dialog instead.
            if (app.getAppRepository().getHiddenApps().getItems().isEmpty()) {
                app.getDialogManager().showDialog { builder: SimpleDialog.Builder ->
                    builder.setTitle(R.string.hide_apps_optimize_app_list)
                    builder.setMessage(R.string.hide_apps_explanation)
                    builder.setPositiveButton(R.string.hide_apps_title) { dialogFragment: LauncherDialogFragment, view: View ->
                        app.getHintManager().markDone(8L)
                        // Pushing the editor waits until the dialog has finished dismissing, so
                        // the page change does not happen while the dialog is still on screen.
                        dialogFragment.dismissThen(object : LauncherDialogFragment.OnDismissedListener {
                            override fun onDismissed() {
                                openAppList(app, HiddenAppsEditPage(app))
                            }
                        })
                    }
                    // Cancel marks the same hint as done as the positive button, so the hint is
                    // cleared whichever button is chosen.
                    builder.setNegativeButton(R.string.button_cancel) { dialogFragment: LauncherDialogFragment, view: View -> app.getHintManager().markDone(8L) }
                }
            } else {
                openAppList(app, BlacklistCategoryPage(app))
                app.getHintManager().markDone(8L)
            }
        }
    }
}

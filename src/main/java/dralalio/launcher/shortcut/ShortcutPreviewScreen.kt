/*
 * Builds the shortcut preview list, with shortcuts grouped under one header per installed app. On
 * a background dispatcher, each shortcut from the container is filed into an AppSection keyed by
 * its ItemDescriptor. Apps whose package cannot be resolved are skipped. A ShortcutHeaderItem goes
 * first in the list, then the sections sorted by label. The finished item and section lists go to
 * the base screen once the background work returns.
 */
package dralalio.launcher.shortcut

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.icon.IconFactory
import dralalio.launcher.scrollbar.LetterItem
import dralalio.launcher.scrollbar.SectionedList
import app.launcher.model.BaseItem
import common.BaseScreen
import common.HomeAction
import common.IconSelection
import app.launcher.model.ItemDescriptor
import common.ScreenType
import common.ShortcutAddItem
import common.ShortcutHeaderItem
import common.ShortcutResolver
import common.emitAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShortcutPreviewScreen(container: AppContainer) :
    BaseScreen(container, ScreenType.SHORTCUT_PREVIEW) {

    private val addShortcutItem = ShortcutAddItem(
        resources.getText(R.string.pref_add_shortcut)
    )
    val iconFactory: IconFactory = container.iconModule.iconFactory
    val shortcutResolver = ShortcutResolver(container)
    val packageManager: PackageManager = container.activityContext.packageManager

    override fun getAddItem(): ShortcutAddItem = addShortcutItem

    override fun onOpenSettings(): Boolean {
        container.home.homeController.emitAction(HomeAction.LAUNCH_SETTINGS)
        return true
    }

    /**
     * The grouping and sorting run inside withContext(Dispatchers.Default), so setItems and
     * setSections are only called after it returns, back on the caller's dispatcher.
     */
    override suspend fun updateHsiListAndScrollbarAsync() {
        val sectionedList = withContext(Dispatchers.Default) {
            val sectionMap = HashMap<ItemDescriptor, AppSection>()
            container.shortcuts.getItems(iconFactory)
                .forEach { item ->
                    val key = item.itemDescriptor
                    // Apps that are no longer installed get no section
                    val section = sectionMap[key] ?: run {
                        // getApplicationInfo throws NameNotFoundException for a missing package.
                        // Mapping that to null stores nothing in sectionMap, so every later item
                        // with the same key repeats the lookup and is dropped as well.
                        val applicationInfo = try {
                            packageManager.getApplicationInfo(
                                key.packageName,
                                PackageManager.GET_META_DATA
                            )
                        } catch (e: PackageManager.NameNotFoundException) {
                            null
                        }
                        applicationInfo?.let {
                            AppSection(key, it).also { created -> sectionMap[key] = created }
                        }
                    }
                    // A null section means the item's app is not installed, and the item is
                    // discarded.
                    section?.addItem(item)
                }

            val sectioned = SectionedList(
                container,
                headerHeightDp = 30
            )
            // Added before any app section, so this header item is always the first entry in the
            // list.
            sectioned.addItem(
                ShortcutHeaderItem(
                    container,
                    container
                        .shortcuts
                        .onOpenItem()
                )
            )
            // Sections are ordered by the header label, not the package key: first by the header's
            // letter section, so each letter comes once, then by label regardless of case.
            sectionMap.values
                .sortedWith(compareBy({ LetterItem.forLabel(it.label).title.toString() }, { it.label.lowercase() }))
                .forEach { section ->
                    section.getItems().forEach { view ->
                        sectioned.addItem(view)
                    }
                }
            sectioned
        }

        // Items and sections come from the same SectionedList, so the section positions line up
        // with the item list.
        setItems(sectionedList.items)
        setSections(sectionedList.sections)
    }

    inner class AppSection(
        private val packageKey: ItemDescriptor,
        private val applicationInfo: ApplicationInfo
    ) {
        /**
         * Built once per app. Its appIcon is reused by every ShortcutItemView in this section.
         */
        private val header = ShortcutSectionHeader(
            container,
            packageManager,
            applicationInfo,
            packageKey,
            shortcutResolver,
            iconFactory
        )
        val label: String = header.label
        // Holds at most 8 shortcuts per app
        private val items = ArrayList<IconSelection>(8)

        /**
         * Extra items are ignored, not replaced. If an app yields ten shortcuts, the first eight
         * in the order from getItems are kept and the last two are dropped.
         */
        fun addItem(item: IconSelection) {
            if (items.size >= 8) {
                return
            }
            items.add(item)
        }

        fun getItems(): List<BaseItem> {
            // The capacity of items.size + 1 leaves room for the header, which always comes before
            // the app's shortcuts.
            val views = ArrayList<BaseItem>(items.size + 1)
            views.add(header)
            items.forEach {
                views.add(ShortcutItemView(container, it, header.appIcon))
            }
            return views
        }
    }

    companion object
}

/*
 * Shows icon packs in a RecyclerView, either to choose the launcher-wide pack or, when the list
 * carries a selected icon, to choose a pack for that one icon. The init block builds an
 * IconPackAdapter around this dialog and sets up the "more" button. The adapter draws each pack's
 * icon off the main thread and stores it in a per-position cache. It reads the current pack name
 * and the selected icon once, and these decide which rows show a radio button. A click either
 * opens a dialog built with premium, hands the choice to customIconManager, or sets the global
 * pack, and the last two also dismiss this dialog.
 */
package dralalio.launcher.icon

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import app.launcher.model.CustomIcon
import app.launcher.model.DrawableLoader
import app.launcher.model.DrawableUtils
import dralalio.launcher.icon.IconTileHolder
import app.launcher.model.ItemList
import app.launcher.model.SelectionBinder

import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.dialog.DialogContext
import dralalio.launcher.dialog.ListDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists icon packs either to pick the launcher-wide pack or, when the list has a selected
 * icon, to pick a pack for that single icon.
 */
class IconPackDialog(dialogContext: DialogContext, iconPackList: IconPackList, moreTextRes: Int) : ListDialog<IconPackList>(dialogContext, iconPackList, moreTextRes) {

    /**
     * Gets this dialog in its constructor so that row clicks can dismiss it.
     */
    private val adapter: IconPackAdapter

    init {
        adapter = IconPackAdapter(iconPackList, dialogContext, this)
        recyclerView.adapter = adapter
        // The text comes from a fixed string resource, and the button stays hidden when that
        // string is empty. A click closes this dialog before asking customIconManager to show more
        // packs.
        val moreText: CharSequence? = context.getString(R.string.dialog_button_get_more_icon_packs)
        moreButton.apply {
            if (!moreText.isNullOrEmpty()) {
                visibility = View.VISIBLE
                text = moreText
            } else {
                visibility = View.GONE
            }
            setOnClickListener {
                dismiss()
                appContainer.customIconManager.showMoreIconPacks(appContainer)
            }
        }
    }

    /**
     * The body is the inherited contentView unchanged; the list inside it is the recyclerView that
     * init gives the adapter.
     */
    override fun createBodyView(): View {
        return contentView
    }

    /**
     * Implements SelectionBinder so that each RadioHolder built here gets its click handler from
     * attachClickListener.
     */
    class IconPackAdapter(iconPackList: IconPackList, host: DialogContext, private val dialog: IconPackDialog) : RecyclerView.Adapter<IconPackAdapter.RadioHolder>(), SelectionBinder {

        /**
         * Extends IconTileHolder with the radio button that the icon_pack_tile_radio_button layout
         * provides under compound_button.
         */
        open class RadioHolder(appContainer: AppContainer, binder: SelectionBinder, view: View) : IconTileHolder(appContainer, binder, view, false) {
            val radioButton: RadioButton = view.findViewById(R.id.compound_button)
        }

        private val appContainer = host.context
        private val packageManager = appContainer.container.packageManager
        private val packs = iconPackList.packs
        /**
         * The current pack name and selected icon are read once, here. A non-null selectedIcon
         * switches the adapter into per-icon mode, which hides the radios and changes what a click
         * does.
         */
        private val currentPackageName: String = iconPackList.getCurrentPackageName()
        private val selectedIcon = iconPackList.getSelectedIcon()
        /**
         * Holds one slot per pack, sized when the adapter is built. A null slot means either not
         * loaded yet or the package was not found.
         */
        private val drawables: Array<Drawable?> = arrayOfNulls(packs.size)
        private val iconFactory = appContainer.iconModule.iconFactory

        override fun onBindViewHolder(holder: RadioHolder, position: Int) {
            val pack = packs[position]
            holder.textView.text = pack.title
            holder.view.visibility = View.VISIBLE
            // Icons not cached yet are loaded in the background and kept for later binds
            if (!holder.trySetIcon(drawables[position])) {
                // The job is stored on the holder. The cache write and setIcon run only after
                // withContext returns from the IO dispatcher.
                holder.job = appContainer.launch {
                    val context = holder.itemView.context
                    val drawable = withContext(Dispatchers.IO) {
                        // The three tilde names are pseudo entries drawn from bundled drawables,
                        // and only "~none~" and "~reset~" are tinted first. Any other name is
                        // treated as an installed package and its application icon is used.
                        when (pack.packageName) {
                            "~none~" -> {
                                val drawable = DrawableLoader.getDrawable(context, R.drawable.ic_block_white_24dp)
                                iconFactory.render(DrawableUtils.tint(context, drawable), appContainer.theme.selectedColor)
                            }
                            "~dots~" -> {
                                val drawable = DrawableLoader.getDrawable(context, R.drawable.ic_dots_icon_pack)
                                iconFactory.render(drawable, appContainer.theme.selectedColor)
                            }
                            "~reset~" -> {
                                val drawable = DrawableLoader.getDrawable(context, R.drawable.ic_replay_24dp)
                                iconFactory.render(DrawableUtils.tint(context, drawable), appContainer.theme.selectedColor)
                            }
                            else -> {
                                val drawable = try {
                                    packageManager.getApplicationIcon(pack.packageName)
                                } catch (exception: PackageManager.NameNotFoundException) {
                                    // A missing package makes the whole withContext block return
                                    // null, and that null is stored and passed to setIcon.
                                    return@withContext null
                                }
                                iconFactory.render(drawable, appContainer.theme.selectedColor)
                            }
                        }
                    }
                    drawables[position] = drawable
                    holder.setIcon(drawable)
                }
            }
            holder.radioButton.apply {
                // Radios appear only in launcher-wide mode. For example, if currentPackageName is
                // "x", only the row whose packageName is "x" is checked.
                if (selectedIcon == null) {
                    visibility = View.VISIBLE
                    isChecked = pack.packageName == currentPackageName
                } else {
                    visibility = View.GONE
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioHolder {
            val compactLayout = LayoutInflater.from(parent.context).inflate(R.layout.icon_pack_tile_radio_button, parent, false)
            return RadioHolder(appContainer, this, compactLayout)
        }

        override fun getItemCount(): Int {
            return packs.size
        }

        override fun attachClickListener(holder: ItemList.Holder, view: View) {
            view.setOnClickListener {
                // adapterPosition is read when the click happens, not captured at bind time, so
                // the pack matches the row's current place.
                val pack = packs[holder.adapterPosition]
                when {
                    // An installed pack while premium is inactive only opens a dialog built around
                    // premium. This dialog stays open and nothing is applied.
                    pack.isInstalled && !appContainer.premium.state.isActive -> {
                        appContainer.dialogManager.show {
                            this.title = pack.title
                            setDescription()
                            setIcon(appContainer.premium)
                            setButtons()
                        }
                    }
                    else -> {
                        if (selectedIcon != null) {
                            val customIconManager = appContainer.customIconManager
                            val packageName = pack.packageName
                            when (packageName) {
                                "~none~" -> {
                                    // NoIcon and PackNotFound are handed to onSelected, while a
                                    // real pack goes to onIconSelected as an IconPackItem.
                                    customIconManager.onSelected(selectedIcon, NoIcon)
                                }
                                "~reset~" -> {
                                    customIconManager.onReset(selectedIcon)
                                    appContainer.analytics.log("reset_custom_icon")
                                }
                                else -> {
                                    // If resources come back null for the current pack and the
                                    // selected icon is a deletable CustomIcon, the icon is reset.
                                    // If it is the current pack but the icon is not a deletable
                                    // CustomIcon, nothing is applied. Any other pack is reported
                                    // as PackNotFound.
                                    val resources = CustomIconManager.getResources(appContainer.container, packageName)
                                    if (resources != null) {
                                        appContainer.analytics.log(if (packageName == currentPackageName) "custom_icon_default_pack" else "custom_icon_different_pack")
                                        customIconManager.onIconSelected(selectedIcon, IconPackItem(appContainer.container, resources, packageName))
                                    } else {
                                        if (packageName == currentPackageName && selectedIcon is CustomIcon) {
                                            if (selectedIcon.isDeletable) {
                                                customIconManager.onReset(selectedIcon)
                                                appContainer.analytics.log("reset_custom_icon")
                                            }
                                        } else {
                                            customIconManager.onSelected(selectedIcon, PackNotFound(packageName))
                                        }
                                    }
                                }
                            }
                        } else {
                            // "~none~" becomes a null pack for setIconPack, and every other row
                            // passes its own pack.
                            val chosenPack = if ("~none~" == pack.packageName) null else pack
                            appContainer.iconModule.setIconPack(appContainer, chosenPack)
                        }
                        // Reached in both modes whatever the result, but never from the premium
                        // branch.
                        dialog.dismiss()
                    }
                }
            }
        }
    }
}

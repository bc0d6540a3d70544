package app.launcher.model

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import dralalio.launcher.core.AppContainer

/**
 * The bar above the home list: search field, Google (or secondary) button and menu button, shown
 * as the current screen's [Callbacks] ask.
 */
class HomeHeader {

    interface Callbacks {
        fun showsBackButton(): Boolean
        fun showsSearchBar(): Boolean
        fun showsMenuButton(): Boolean
        fun currentGoogleButton(): GoogleButton?
        fun onGoogleButtonClick(view: View)
        fun onGoogleButtonLongClick(view: View): Boolean
        fun onSecondaryButtonClick(view: View)
        /** A tap on the header itself; true when handled. */
        fun onHeaderAction(): Boolean
    }

    private var searchBar: EditText? = null
    private var googleButton: ImageView? = null
    private var menuButton: View? = null
    private var backButton: View? = null
    var callbacks: Callbacks? = null
        private set

    fun attach(searchBar: EditText?, googleButton: ImageView?, menuButton: View?, backButton: View?) {
        this.searchBar = searchBar
        this.googleButton = googleButton
        this.menuButton = menuButton
        this.backButton = backButton
        callbacks?.let { update(it) }
    }

    /** Shows the header the way [callbacks] asks, and routes its taps there. */
    fun update(callbacks: Callbacks) {
        this.callbacks = callbacks
        searchBar?.visibility = if (callbacks.showsSearchBar()) View.VISIBLE else View.GONE
        menuButton?.visibility = if (callbacks.showsMenuButton()) View.VISIBLE else View.GONE
        backButton?.visibility = if (callbacks.showsBackButton()) View.VISIBLE else View.GONE
        googleButton?.let { view ->
            val button = callbacks.currentGoogleButton()
            view.visibility = if (button != null && button.isEnabled()) View.VISIBLE else View.GONE
            view.setImageDrawable(button?.icon())
            view.contentDescription = button?.label()
            view.setOnClickListener { callbacks.onGoogleButtonClick(it) }
            view.setOnLongClickListener { callbacks.onGoogleButtonLongClick(it) }
        }
        searchBar?.setOnLongClickListener { callbacks.onHeaderAction() }
    }
}

/** A button of the header: its icon, label and optional badge. */
interface GoogleButtonBase {
    fun icon(): Drawable?
    fun label(): CharSequence
    fun badgeIcon(): Drawable
    fun isEnabled(): Boolean
    fun hasBadge(): Boolean
}

/** The Google button shown when GOOGLE_BUTTON is on. */
class GoogleButton(private val drawable: Drawable?, private val label: CharSequence = "Google") : GoogleButtonBase {
    override fun icon() = drawable
    override fun label() = label
    override fun badgeIcon(): Drawable = throw UnsupportedOperationException("The Google button has no badge")
    override fun isEnabled() = drawable != null
    override fun hasBadge() = false
}

/** Home feature switches. */
object Flags {
    /** Show the app's own button instead of Google's; off unless switched on. */
    @JvmStatic
    var niagaraButton = false

    fun useNiagaraButton(): Boolean = niagaraButton
}

/** Popups anchored to home views. */
object PopupHelper {
    /** A popup offering the button's entry; choosing it opens the home menu. */
    fun show(app: AppContainer, anchor: View, button: GoogleButtonBase): PopupMenu {
        val popup = PopupMenu(anchor.context, anchor)
        popup.menu.add(button.label()).setEnabled(button.isEnabled())
        popup.setOnMenuItemClickListener {
            app.home.homeController.emitAction(HomeAction.OPEN_MENU)
            true
        }
        popup.show()
        return popup
    }
}

/** [drawable] drawn at a fixed size of [width] x [height] pixels ([context] as callers pass it). */
class ResizedDrawable(@Suppress("UNUSED_PARAMETER") context: Context, drawable: Drawable?, private val width: Int, private val height: Int) :
    LayerDrawable(arrayOf(drawable?.mutate() ?: ColorDrawable(Color.TRANSPARENT))) {

    init {
        setBounds(0, 0, width, height)
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height
}

/*
 * Routes UI commands from anywhere in the launcher to the live home activity and forwards list
 * change notifications to the attached RecyclerView adapter. There are two routes: emitAction
 * stores an optional argument in pendingArg and sends one action through the router, while
 * queueAction adds actions to a set held in LiveData. Both routes reach forwardAction only after
 * observe has registered the activity as lifecycle owner. attachList supplies the list and screen
 * that the notify and scroll methods use, and these do nothing while none is attached. Registered
 * listeners receive tick and hidden callbacks in the order they were added.
 */
package app.launcher.model

import android.content.Intent
import android.graphics.Point
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.launcher.model.HomeAction.*
import dralalio.launcher.R
import dralalio.launcher.shortcut.ShortcutItem
import dralalio.launcher.stream.NiagaraStreamActivity
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.ActionRouter
import dralalio.launcher.util.ChooserDialog
import dralalio.launcher.util.SwitchCaseException
import ninja.sesame.lib.bridge.v1.SesameFrontend

class HomeController {

    interface Listener {
        fun onTick(elapsed: Long)
        fun onHidden()
    }

    /**
     * Holds the argument of the latest emitAction until the router observer hands it to
     * forwardAction; another emit before that delivery replaces it.
     */
    private var pendingArg: Any? = null

    private val actionRouter = ActionRouter()
    /**
     * A LinkedHashSet keeps queue order and drops repeats, so queuing SCROLL_TO_TOP twice before
     * delivery runs it once.
     */
    private val pendingActions = MutableLiveData<LinkedHashSet<HomeAction>>(LinkedHashSet(2))
    private val listeners = ArrayList<Listener>()

    val visibleState = MutableLiveData<Boolean>()

    /** The list showing the current screen's rows; set by the home activity while it lives. */
    private var list: RecyclerView? = null
    private var screen: HomeScreenBase? = null

    fun attachList(list: RecyclerView?, screen: HomeScreenBase?) {
        this.list = list
        this.screen = screen
    }

    fun currentScreen(): HomeScreenBase? = screen

    /**
     * An unset value counts as hidden, so this is false until setVisible is first called.
     */
    fun isVisible(): Boolean = visibleState.value == true

    /**
     * This and the other notify methods do nothing when no list or adapter is attached, so calls
     * made while the activity is gone are lost.
     */
    fun notifyInserted(index: Int) {
        list?.adapter?.notifyItemInserted(index)
    }

    fun notifyChanged(index: Int) {
        list?.adapter?.notifyItemChanged(index)
    }

    fun notifyChangedWithPayload(index: Int, payload: Any) {
        list?.adapter?.notifyItemChanged(index, payload)
    }

    fun notifyRemoved(index: Int) {
        list?.adapter?.notifyItemRemoved(index)
    }

    fun notifyMoved(from: Int, to: Int) {
        list?.adapter?.notifyItemMoved(from, to)
    }

    fun refreshAll() {
        list?.adapter?.notifyDataSetChanged()
    }

    fun scrollToPosition(index: Int) {
        list?.scrollToPosition(index)
    }

    fun scrollToTop() {
        // Unlike scrollToPosition, this goes through the queue, so it runs only once the activity
        // observes and is active.
        queueAction(SCROLL_TO_TOP)
    }

    fun notifyTick(elapsed: Long) {
        for (listener in listeners) {
            listener.onTick(elapsed)
        }
    }

    fun addListener(listener: Listener) {
        // Ignoring duplicates means each listener gets exactly one onTick and one onHidden per
        // notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun emitAction(action: HomeAction, arg: Any? = null) {
        // The argument is stored before emitting so that the observer can read it when the action
        // arrives.
        pendingArg = arg
        actionRouter.emitAction(action)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun queueAction(action: HomeAction) {
        pendingActions.getValue()?.add(action)
        // The same mutated set is set again only to wake observers; LiveData requires setValue on
        // the main thread.
        pendingActions.setValue(pendingActions.getValue())
    }

    fun setVisible(isVisible: Boolean) {
        visibleState.setValue(isVisible)
    }

    fun requestRecreate() {
        queueAction(RECREATE_HOME_ACTIVITY)
    }

    fun notifyHidden() {
        for (listener in listeners) {
            listener.onHidden()
        }
    }

    fun observe(activity: HomeActivity) {
        actionRouter.observe(activity, object : Observer<HomeAction> {
            override fun onChanged(value: HomeAction) {
                forwardAction(activity, value, pendingArg)
                // Clearing here stops a later emit with no argument from reusing a stale one.
                pendingArg = null
            }
        })

        // Queued actions are dispatched without an argument and then cleared
        pendingActions.observe(activity, object : Observer<LinkedHashSet<HomeAction>> {
            override fun onChanged(queuedActions: LinkedHashSet<HomeAction>) {
                for (queuedAction in queuedActions) {
                    forwardAction(activity, queuedAction)
                }
                // The set is the LiveData's own value, so clearing it empties the queue; otherwise
                // a new observer, which receives the last value, would replay old actions.
                queuedActions.clear()
            }
        })
    }

    private fun forwardAction(
        activity: HomeActivity,
        action: HomeAction,
        arg: Any? = null
    ) {
        when (action) {
            SCROLL_TO_TOP -> activity.homeScreen().scrollToTop()
            RECREATE_HOME_ACTIVITY -> activity.homeScreen().refresh(true)
            HIDE_HOME_ACTIVITY -> activity.homeScreen().refresh(false)
            // A missing or wrong-typed argument skips the action silently; queued actions never
            // carry one, so SCROLL_ITEM only works through emitAction.
            SCROLL_ITEM -> (arg as? RecyclerView.ViewHolder)?.let {
                activity.homeScreen().scrollTo(it)
            }
            OPEN_MENU -> activity.openMenu()
            SHOW_PANEL -> activity.panel().open()
            HIDE_PANEL -> activity.panel().close(false)
            PANEL_TO_TOP -> activity.panel().scrollToTop()
            PANEL_NOTIFY -> activity.app().panelTracker().track(activity.panel())
            WIDGET_ACTION -> activity.openWidgets()
            DIALOG_ACTION -> activity.app().dialogs().show(activity)
            SHOW_BAR -> activity.setBarHidden(false, false)
            HIDE_BAR -> activity.setBarHidden(true, false)
            OPEN_STREAM -> {
                activity.startActivity(
                    Intent(
                        activity,
                        NiagaraStreamActivity::class.java
                    )
                )
                activity.overridePendingTransition(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_top
                )
            }
            PURCHASE -> activity.app().purchaseState().startPurchase()
            SESAME_DIALOG -> {
                SesameFrontend.setIntegrationDialog(activity.app().integrationContext(),
                    R.layout.sesame_dialog_confirmation,
                    R.id.button_positive,
                    R.id.button_negative)
                SesameFrontend.showIntegrationDialog(activity)
            }
            OPEN_CHOOSER -> ChooserDialog(
                    activity.app(),
                    activity,
                    activity.dialogParent()
                )
            // The wallpaper tap needs the activity's window token and is skipped when there is
            // none.
            MOVE_POINT -> (arg as? Point)?.let { point ->
                activity.windowToken()?.let { windowToken ->
                    activity.app()
                        .wallpaper()
                        .sendWallpaperTap(windowToken, point)
                }
            }
            SET_TEXT -> (arg as? CharSequence)?.let {
                activity.searchBar().setText(it)
            }
            SHORTCUT -> (arg as? ShortcutItem)?.let {
                activity.app()
                    .shortcuts()
                    .launch(activity, it)
            }
            // These two actions are treated as invalid for the home activity and throw instead of
            // being ignored.
            NON_HOME_CALLBACK -> throw SwitchCaseException("Home activity should not get this callback")
            NON_HOME_EVENT -> throw SwitchCaseException("Home activity should not get this callback")
            else -> {}
        }
    }
}

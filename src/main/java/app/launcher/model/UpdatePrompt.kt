package app.launcher.model

import android.app.Activity
import android.app.Application
import android.os.Bundle
import dralalio.launcher.core.Disposable
import dralalio.launcher.core.ItemModel
import java.lang.ref.WeakReference

/**
 * Follows the app's resumed activity, so parts without one can act on it: [observe] runs its block
 * with the resumed activity (now, or at the next resume), and a finish action runs once when the
 * activity it was set under stops.
 */
class UpdatePrompt(private val model: ItemModel) : Application.ActivityLifecycleCallbacks, Disposable {
    private var resumed: WeakReference<Activity>? = null
    private val observers = ArrayList<(WeakReference<Activity>) -> Unit>()
    private var finishAction: ((WeakReference<Activity>) -> Unit)? = null

    init {
        (model.context as? Application)?.registerActivityLifecycleCallbacks(this)
        model.registerDisposable(this)
    }

    fun currentActivity(): Activity? = resumed?.get()

    fun observe(block: (WeakReference<Activity>) -> Unit) {
        val current = resumed
        if (current?.get() != null) block(current) else observers.add(block)
    }

    fun setFinishAction(action: (WeakReference<Activity>) -> Unit) {
        finishAction = action
    }

    /** Runs and clears the finish action with the given activity. */
    fun runFinishAction(activity: Activity) {
        val action = finishAction ?: return
        finishAction = null
        action(WeakReference(activity))
    }

    override fun onActivityResumed(activity: Activity) {
        val ref = WeakReference(activity)
        resumed = ref
        val pending = observers.toList()
        observers.clear()
        pending.forEach { it(ref) }
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityStopped(activity: Activity) = runFinishAction(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    override fun dispose() {
        (model.context as? Application)?.unregisterActivityLifecycleCallbacks(this)
    }
}

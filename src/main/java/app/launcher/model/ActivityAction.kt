package app.launcher.model

import android.app.Activity

/**
 * Action that can be applied to an activity.
 */
sealed class ActivityAction {
    /**
     * The activity may be null, so implementations must handle that.
     */
    abstract fun applyToActivity(activity: Activity?)
}

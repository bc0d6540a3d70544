/*
 * Wraps a notification button's title, icon and tap intent in one type, which only its three
 * factory functions can build. Each factory copies the title and intent, but they differ in
 * whether they keep the source action and load its icon.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.app.RemoteActionCompat

class NotificationAction private constructor(
  val action: Notification.Action?,
  val title: CharSequence?,
  val icon: Drawable?,
  val intent: PendingIntent?,
) {

  companion object {
    /**
     * Loads the icon drawable right away with the given context, and leaves it null when the
     * action has no icon.
     */
    fun fromAction(
      action: Notification.Action,
      context: Context,
    ) =
      NotificationAction(
        action = action,
        title = action.title,
        icon = action.getIcon()?.loadDrawable(context),
        intent = action.actionIntent,
      )

    fun fromRemoteAction(
      action: RemoteActionCompat,
      context: Context,
    ) =
      NotificationAction(
        action = null,
        title = action.title,
        icon =
          try {
            // If loading the icon throws a NullPointerException, the icon is left null and the
            // action is still built.
            action.icon.loadDrawable(context)
          } catch (e: NullPointerException) {
            null
          },
        intent = action.actionIntent,
      )

    /**
     * Returns null when the action has no title, and never loads an icon.
     */
    fun fromActionWithTitle(action: Notification.Action): NotificationAction? =
      action.title?.let {
        NotificationAction(
          action = action,
          title = action.title,
          icon = null,
          intent = action.actionIntent,
        )
      }
  }
}

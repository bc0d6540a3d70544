package dralalio.launcher.notification

import android.os.UserHandle
import android.service.notification.StatusBarNotification
import app.launcher.model.ItemDescriptor

/** The app (package and user) that posted a notification; [descriptor] is its store key. */
class NotificationSource(sbn: StatusBarNotification) {
    val packageName: String = sbn.packageName
    val user: UserHandle = sbn.user
    val descriptor: ItemDescriptor = ItemDescriptor().apply { update(sbn) }
}

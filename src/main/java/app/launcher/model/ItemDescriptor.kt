package app.launcher.model

import android.content.Context
import android.os.Process
import android.os.UserHandle
import android.service.notification.StatusBarNotification

/**
 * The package and user an item or notification belongs to. Equal when both match. update() reuses
 * one instance as a lookup key.
 */
class ItemDescriptor() {
    var packageName: String = ""
        private set
    var user: UserHandle = Process.myUserHandle()
        private set

    constructor(packageName: String, user: UserHandle) : this() {
        this.packageName = packageName
        this.user = user
    }

    /** An item of the context's own user. */
    @Suppress("UNUSED_PARAMETER")
    constructor(packageName: String, context: Context) : this(packageName, Process.myUserHandle())

    val name: String get() = packageName

    fun update(sbn: StatusBarNotification): ItemDescriptor {
        packageName = sbn.packageName
        user = sbn.user
        return this
    }

    fun copy(): ItemDescriptor = ItemDescriptor(packageName, user)

    override fun equals(other: Any?): Boolean =
        other is ItemDescriptor && other.packageName == packageName && other.user == user

    override fun hashCode(): Int = packageName.hashCode() * 31 + user.hashCode()

    override fun toString(): String = "ItemDescriptor($packageName, $user)"
}

package model

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Handler
import android.text.format.DateUtils
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import app.launcher.model.ItemRecord
import app.launcher.model.ItemRepository
import app.launcher.model.LauncherTimer
import app.launcher.model.LawnchairPreferences
import dralalio.launcher.core.ItemModel
import dralalio.launcher.core.LauncherComponents
import dralalio.launcher.text.FontManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The launcher's preferences ([LawnchairPreferences] over the app's default store) plus the
 * flags of settings entries the user has opened.
 */
class DialogFlags(container: ItemModel, private val settings: PurchaseState) : LawnchairPreferences(container.context) {

    fun markAsUsed(key: String) {
        if (!isUsed(key)) edit { putBoolean(USED_PREFIX + key, true) }
    }

    fun isUsed(key: String): Boolean = getBoolean(USED_PREFIX + key, false)

    companion object {
        const val USED_PREFIX = "dralalio.launcher.key.USED_"
    }
}

/** The launcher's minute timer: ticks its listeners at each full minute while started. */
class LauncherHost(private val model: ItemModel, val storage: ItemRepository, context: Context) : LauncherTimer {
    private val handler = Handler(context.mainLooper)
    private val listeners = CopyOnWriteArrayList<LauncherTimer.TickListener>()
    private val tick = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            listeners.forEach { it.onTick(now) }
            handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS - now % DateUtils.MINUTE_IN_MILLIS)
        }
    }

    override fun addTickListener(listener: LauncherTimer.TickListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removeTickListener(listener: LauncherTimer.TickListener) {
        listeners.remove(listener)
    }

    fun start() {
        stop()
        handler.post(tick)
    }

    fun stop() = handler.removeCallbacks(tick)
}

/** The launcher's looks: its typefaces and icon metrics. */
class LauncherUi private constructor(private val components: LauncherComponents) {

    /** Size of the launcher's icons in pixels. */
    class IconMetrics(private val size: Int) {
        fun width() = size
        fun height() = size
    }

    val typefaces: FontManager.FontSet get() = components.fontManager.fontSet

    fun fonts(): LauncherUi = this

    fun typeface(bold: Boolean, italic: Boolean): Typeface? = typefaces.resolve(bold, italic)

    fun iconMetrics(): IconMetrics {
        val icons = components.iconModule
        val type = components.preferences.getInt(KEY_ICON_SIZE_TYPE, icons.getDefaultIconSizeType())
        return IconMetrics(icons.getIconSizePx(type))
    }

    companion object {
        const val KEY_ICON_SIZE_TYPE = "dralalio.launcher.key.ICON_SIZE_TYPE"

        fun create(components: LauncherComponents) = LauncherUi(components)
    }
}

/** The device's contacts, readable once the app may. */
class ContactsManager(private val model: ItemModel) {
    fun hasPermission(): Boolean = ContextCompat.checkSelfPermission(
        model.context, android.Manifest.permission.READ_CONTACTS
    ) == PackageManager.PERMISSION_GRANTED
}

/** The apps the launcher can start. */
class AppsManager(private val model: ItemModel, val contacts: ContactsManager) {
    fun isLaunchable(packageName: String): Boolean =
        model.context.packageManager.getLaunchIntentForPackage(packageName) != null

    companion object {
        /**
         * The installed launcher activities, of [pkg] only when given, as records named by their
         * flattened component and not yet stored (id 0).
         */
        fun launcherActivities(context: Context, pkg: String? = null): List<ItemRecord> {
            val pm = context.packageManager
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg)
            return pm.queryIntentActivities(intent, 0).map {
                val name = ComponentName(it.activityInfo.packageName, it.activityInfo.name).flattenToString()
                ItemRecord(0, name, it.loadLabel(pm).toString())
            }
        }
    }
}

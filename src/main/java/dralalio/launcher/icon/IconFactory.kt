package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import app.launcher.model.ItemInfo
import common.BitmapIconDrawable
import common.IconChangeListener

/**
 * Renders icons at the launcher's icon size: adaptive icons are cut to the current shape, other
 * drawables sit inside the shape on a background colour.
 */
class IconFactory(
    private val context: Context,
    private val iconManager: IconManager,
    private val listener: IconChangeListener,
    val density: Int,
    val sizePx: Int
) {
    /** The current shape path (a 100x100 viewport) scaled to [size] pixels. */
    fun shapePath(size: Int = sizePx): Path {
        val path = Path(IconManager.currentShapePath)
        path.transform(Matrix().apply { setScale(size / 100f, size / 100f) })
        return path
    }

    /** Null for a null drawable. */
    fun render(drawable: Drawable?, backgroundColor: Int): Drawable? {
        if (drawable == null) return null
        val size = sizePx.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val shape = shapePath(size)
        canvas.clipPath(shape)
        if (drawable is AdaptiveIconDrawable) {
            // Layers are 108dp with the middle 72dp visible, so they reach a quarter past each side.
            val extra = size / 4
            for (layer in listOf(drawable.background, drawable.foreground)) {
                layer ?: continue
                layer.setBounds(-extra, -extra, size + extra, size + extra)
                layer.draw(canvas)
            }
        } else {
            canvas.drawPath(shape, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor })
            val inset = size / 5
            drawable.setBounds(inset, inset, size - inset, size - inset)
            drawable.draw(canvas)
        }
        return BitmapIconDrawable(bitmap)
    }

    /**
     * The icon of an activity: from the selected icon pack when it has one, else the app's own
     * icon at the launcher's density. Null when the app is gone.
     */
    fun loadIcon(component: ComponentName, backgroundColor: Int): Drawable? {
        val packIcon = iconManager.loadIconPackLoader()?.getIcon(component, density)
        if (packIcon != null) return packIcon
        val pm = context.packageManager
        val icon = try {
            val info = pm.getActivityInfo(component, 0)
            val iconRes = info.iconResource
            val resources = pm.getResourcesForApplication(info.applicationInfo)
            (if (iconRes != 0) resources.getDrawableForDensity(iconRes, density, null) else null)
                ?: info.loadIcon(pm)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        } catch (e: android.content.res.Resources.NotFoundException) {
            pm.getApplicationIcon(component.packageName)
        }
        return if (icon is AdaptiveIconDrawable) render(icon, backgroundColor) else icon
    }

    fun notifyIconsChanged(items: List<ItemInfo>) {
        listener.onIconsChanged(items)
    }
}

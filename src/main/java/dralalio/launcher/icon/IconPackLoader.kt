package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import common.BitmapIconDrawable
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.InputStream

/** One appfilter entry: the activity and the pack drawable that replaces its icon. */
data class IconPackInfo(val component: ComponentName, val drawableName: String)

/** Icons of one pack, looked up per activity. */
abstract class IconPackLoader(protected val context: Context, private val packPackage: String) : IconPack {
    override fun getPackageName(): String = packPackage

    /** The pack's icon for [component] at [density], or null when the pack has none. */
    abstract fun getIcon(component: ComponentName, density: Int): Drawable?
}

/** A pack app whose appfilter maps activities to drawables in its own resources. */
class AppFilterIconPackLoader(
    context: Context,
    packPackage: String,
    private val resources: Resources,
    val entries: List<IconPackInfo>
) : IconPackLoader(context, packPackage) {
    private val byComponent = entries.associateBy { it.component }

    override fun getIcon(component: ComponentName, density: Int): Drawable? {
        val entry = byComponent[component] ?: return null
        val id = resources.getIdentifier(entry.drawableName, "drawable", getPackageName())
        if (id == 0) return null
        return try {
            resources.getDrawableForDensity(id, density, null)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }
}

object IconPackLoaderFactory {
    /**
     * Reads the appfilter of [packPackage] from its res/xml or its assets. Throws when the package
     * is not installed or has no appfilter.
     */
    fun create(context: Context, packPackage: String): IconPackLoader {
        val resources = context.packageManager.getResourcesForApplication(packPackage)
        val entries = readAppFilter(resources, packPackage)
            ?: throw IllegalArgumentException("$packPackage has no appfilter")
        return AppFilterIconPackLoader(context, packPackage, resources, entries)
    }

    private fun readAppFilter(resources: Resources, packPackage: String): List<IconPackInfo>? {
        val xmlId = resources.getIdentifier("appfilter", "xml", packPackage)
        if (xmlId != 0) {
            return resources.getXml(xmlId).use { parseAppFilter(it) }
        }
        return try {
            resources.assets.open("appfilter.xml").use { parseAppFilter(it) }
        } catch (e: java.io.IOException) {
            null
        }
    }

    fun parseAppFilter(stream: InputStream): List<IconPackInfo> {
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(stream, null)
        return parseAppFilter(parser)
    }

    /** `<item component="ComponentInfo{pkg/cls}" drawable="name"/>` entries; malformed ones are skipped. */
    fun parseAppFilter(parser: XmlPullParser): List<IconPackInfo> {
        val result = ArrayList<IconPackInfo>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG || parser.name != "item") continue
            val component = parser.getAttributeValue(null, "component") ?: continue
            val drawable = parser.getAttributeValue(null, "drawable") ?: continue
            val flat = component.removePrefix("ComponentInfo{").removeSuffix("}")
            val name = ComponentName.unflattenFromString(flat) ?: continue
            result += IconPackInfo(name, drawable)
        }
        return result
    }
}

/** The built-in "~dots~" pack: each app becomes a dot in its icon's average colour. */
class DotsIconPackLoader(context: Context) : IconPackLoader(context, "~dots~") {

    override fun getIcon(component: ComponentName, density: Int): Drawable? {
        val original = try {
            context.packageManager.getActivityIcon(component)
        } catch (e: Exception) {
            return null
        }
        val size = (48 * density / 160f).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = averageColor(original) }
        Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        return BitmapIconDrawable(bitmap)
    }

    /** The mean of the icon's opaque pixels, grey for a blank icon. */
    fun averageColor(drawable: Drawable): Int {
        val pixels = IconManager.drawableToBitmap(drawable) ?: return Color.GRAY
        val scaled = Bitmap.createScaledBitmap(pixels, 16, 16, true)
        var r = 0L; var g = 0L; var b = 0L; var n = 0L
        for (x in 0 until scaled.width) for (y in 0 until scaled.height) {
            val c = scaled.getPixel(x, y)
            if (Color.alpha(c) < 128) continue
            r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++
        }
        return if (n == 0L) Color.GRAY else Color.rgb((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
    }
}

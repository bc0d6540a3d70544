package app.launcher.model

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.graphics.ColorUtils
import dralalio.launcher.core.ItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.FileInputStream

/**
 * Reads the wallpaper's colours in the background and hands a [Result] to [onResult] on the main
 * thread. With [autoChoose] nothing is reported while the stored wallpaper id is the current one.
 * Without colours (no wallpaper readable) nothing is reported.
 */
class WallpaperColorExtractor(
    private val itemModel: ItemModel,
    private val wallpaperManager: WallpaperManager,
    private val autoChoose: Boolean,
    private val onResult: (Result) -> Unit
) {
    class Result(val isDarkBackground: Boolean, val isDarkText: Boolean, val wallpaperId: Int, val palette: WallpaperPalette)

    init {
        itemModel.launch(Dispatchers.IO) {
            val result = extract()
            if (result != null) withContext(Dispatchers.Main) { onResult(result) }
        }
    }

    private fun extract(): Result? {
        val id = try {
            if (Build.VERSION.SDK_INT >= 24) wallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM) else -1
        } catch (e: Exception) {
            -1
        }
        if (autoChoose && id != -1 && id == itemModel.preferences.getInt("dralalio.launcher.key.WALLPAPER_ID", -2)) return null
        val palette = systemColors() ?: drawableColors() ?: return null
        val luminance = ColorUtils.calculateLuminance(palette.primary)
        // A light wallpaper asks for dark text; a dark one for a dark background.
        return Result(isDarkBackground = luminance < 0.5, isDarkText = luminance >= 0.5, wallpaperId = id, palette = palette)
    }

    private fun systemColors(): WallpaperPalette? {
        if (Build.VERSION.SDK_INT < 27) return null
        val colors: WallpaperColors = try {
            wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM)
        } catch (e: Exception) {
            null
        } ?: return null
        val primary = colors.primaryColor.toArgb()
        return WallpaperPalette(
            primary,
            colors.secondaryColor?.toArgb() ?: primary,
            colors.tertiaryColor?.toArgb() ?: primary
        )
    }

    /** Averages the wallpaper drawable (else its image file): all of it, its left and its right half. */
    private fun drawableColors(): WallpaperPalette? {
        val drawable = try {
            wallpaperManager.peekDrawable()
        } catch (e: Exception) {
            null
        } ?: fileDrawable() ?: return null
        val bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, SIZE, SIZE)
        drawable.draw(Canvas(bitmap))
        val pixels = IntArray(SIZE * SIZE).also { bitmap.getPixels(it, 0, SIZE, 0, 0, SIZE, SIZE) }
        bitmap.recycle()
        fun average(columns: IntRange): Int {
            var r = 0L; var g = 0L; var b = 0L; var n = 0
            for (y in 0 until SIZE) for (x in columns) {
                val c = pixels[y * SIZE + x]
                r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++
            }
            return Color.rgb((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
        }
        return WallpaperPalette(average(0 until SIZE), average(0 until SIZE / 2), average(SIZE / 2 until SIZE))
    }

    /** The wallpaper's image file, read whole; a failing close does not lose what was read. */
    private fun fileDrawable(): Drawable? {
        if (Build.VERSION.SDK_INT < 24) return null
        val bytes = try {
            val file = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM) ?: return null
            try { FileInputStream(file.fileDescriptor).readBytes() } finally { runCatching { file.close() } }
        } catch (e: Exception) {
            return null
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { BitmapDrawable(itemModel.context.resources, it) }
    }

    private companion object {
        const val SIZE = 16
    }
}

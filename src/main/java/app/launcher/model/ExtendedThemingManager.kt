package app.launcher.model

import android.app.WallpaperManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import dralalio.launcher.core.ItemModel

/**
 * Theming for devices reporting wallpaper colour changes: the theme is refreshed whenever the
 * system says the wallpaper's colours changed.
 */
@RequiresApi(Build.VERSION_CODES.O_MR1)
class ExtendedThemingManager(itemModel: ItemModel) : ThemingManager(itemModel) {

    private val colorsListener = WallpaperManager.OnColorsChangedListener { _, which ->
        if (which and WallpaperManager.FLAG_SYSTEM != 0) refreshTheme()
    }

    init {
        wallpaperManager.addOnColorsChangedListener(colorsListener, Handler(Looper.getMainLooper()))
    }

    override fun onRelease() {
        wallpaperManager.removeOnColorsChangedListener(colorsListener)
    }
}

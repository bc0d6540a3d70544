/*
 * Wraps a drawable and a small title as a scrollbar Container, caching two derived icons: one
 * tinted for a dark or light wallpaper and one processed to a pixel size. Each cache is rebuilt
 * only when its argument differs from the one on the previous call. Equality rests on typeId
 * alone, which comes from the mode.
 */
package dralalio.launcher.scrollbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import dralalio.launcher.R
import dralalio.launcher.util.DrawableUtils
import app.launcher.model.ResourceColors
import common.TintedDrawable
import common.TypeIds

class IconItem(
    private val icon: Drawable,
    title: String = "",
    mode: ScrollbarMode,
    private val sizedIcon: Drawable = icon.constantState?.newDrawable() ?: icon,
) : Container(mode) {

    companion object {}

    override val title: CharSequence = SpannableStringBuilder()
        .append(title, RelativeSizeSpan(0.8f), 0)
    override val typeId: Long = TypeIds.idOf(mode)

    private var tintedIcon: Drawable? = null
    private var lastDark: Boolean? = null

    private var scaledIcon: Drawable? = null
    private var lastSize: Int? = null

    fun getThemedIcon(ctx: Context, dark: Boolean): Drawable? {
        // lastDark starts null, so the first call always builds; alternating dark and light
        // rebuilds on every call.
        if (lastDark != dark) {
            lastDark = dark
            val color = ResourceColors.getColor(
                ctx,
                if (dark) R.color.on_wallpaper_dark else R.color.on_wallpaper_light
            )
            tintedIcon =
                TintedDrawable(
                    DrawableUtils.tint(icon, color)!!,
                ).apply {
                    applyTheme(ctx)
                }
        }
        return tintedIcon
    }

    fun getSizedIcon(size: Int): Drawable? {
        // For sizes 48, 48, 64 the icon is processed twice.
        if (lastSize != size) {
            lastSize = size
            scaledIcon = DrawableUtils.process(sizedIcon, size)
        }
        return scaledIcon
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Container) return false
        return typeId == other.typeId
    }

    override fun hashCode(): Int {
        return 31 * super.hashCode() + typeId.hashCode()
    }
}

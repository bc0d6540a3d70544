/*
 * Turns the icon settings stored in SharedPreferences into pixel sizes, density buckets, adaptive
 * shape paths and icon pack loaders. The shape is kept as a string and a parsed Path in
 * companion-level atomic references, so every instance shares it. The constructor seeds these
 * references, and refreshIconShape replaces them, saves the new string and relaunches an
 * IconUpdater over all icons. Size and density are computed at construction and changed only
 * through setIconSizeType. The icon pack loader is built once and rebuilt only after setIconPack
 * clears the loading flag.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.edit
import common.BitmapIconDrawable
import common.IconChangeListener
import common.IconUpdater
import common.LauncherFlags
import common.Logger
import common.PathUtils
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.core.EventLogger
import dralalio.launcher.core.LauncherModules
import dralalio.launcher.dialog.ChoiceDialog
import dralalio.launcher.util.SwitchCaseException
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch

/** Manages icon sizing, shape, and icon pack selection. */
class IconManager(
  private val context: Context,
  private val prefs: SharedPreferences,
  private val listener: IconChangeListener
) {
  private val packageManager = context.packageManager

  // Icon packs
  private var iconPacks: List<IconPackInfo>? = null
  private var iconPackLoader: IconPackLoader? = null
  /**
   * Set to true by the first loadIconPackLoader call, after which the cached loader is returned
   * without reading the preference again, until setIconPack resets the flag.
   */
  private val iconPackLoading = AtomicBoolean(false)

  // Icon sizing
  private var iconSizePx = getIconSizePx(getIconSizeType())
  /**
   * Property initializers run in declaration order, so iconSizePx is already computed here.
   */
  private var iconDensity = getDensityBucket(iconSizePx)

  // Adaptive mask resource
  private val adaptiveMaskResId = Resources.getSystem().getIdentifier("config_icon_mask", "string", "android")

  init {
    // Restore the last stored adaptive icon shape, falling back to the shape the setting names.
    val shapePath = prefs.getString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", null)
      ?: getShapePath()
    // The string and the parsed Path are always replaced together, and each new instance
    // overwrites the values that every other instance also reads.
    shapePathStringRef.set(shapePath)
    shapePathRef.set(PathUtils.createPath(shapePath))
  }

  companion object {
    val shapePathStringRef = AtomicReference<String>()
    private val shapePathRef = AtomicReference<Path>()
    val circlePath: Path = PathUtils.createPath("M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0")
    /**
     * Code 3 is the squircle and code 1 is the system mask, as mapped in iconShapeToStringResId.
     */
    val defaultShape = if (LauncherFlags.hasAdaptiveIconSupport()) 3 else 1

    val currentShapePath: Path
      get() = shapePathRef.get()

    /** Returns the smallest density bucket whose 48dp icon is at least [sizePx] pixels. */
    fun getDensityBucket(sizePx: Int): Int {
      // The buckets run in ascending order and the loop walks them in reverse, overwriting result
      // on each match, so the last match is the smallest. For example, sizePx 100 matches 640
      // (192) and 480 (144) but not 320 (96), giving 480; any size above 192 keeps 640.
      val densities = intArrayOf(120, 160, 213, 240, 320, 480, 640)
      var result = 640
      for (index in densities.indices.reversed()) {
        if (densities[index] * 48.0f / 160 >= sizePx) {
          result = densities[index]
        }
      }
      return result
    }

    fun drawableToBitmap(d: Drawable?): Bitmap? {
      if (d == null) return null
      when (d) {
        is BitmapIconDrawable -> return d.getBitmap()
        is BitmapDrawable -> {
          // A BitmapDrawable's own bitmap is returned, not a copy, so drawing into it also changes
          // the drawable.
          val bitmap = d.bitmap
          if (bitmap != null) {
            return bitmap
          }
        }
      }
      // Drawables with no positive intrinsic size, such as color drawables, are rendered into a
      // 1x1 bitmap.
      val bitmap: Bitmap? = if (d.intrinsicWidth > 0 && d.intrinsicHeight > 0) {
        Bitmap.createBitmap(d.intrinsicWidth, d.intrinsicHeight, Bitmap.Config.ARGB_8888)
      } else {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
      }

      if (bitmap != null) {
        val canvas = Canvas(bitmap)
        // This changes the drawable's own bounds as a side effect.
        d.setBounds(0, 0, canvas.width, canvas.height)
        d.draw(canvas)
        return bitmap
      }
      return null
    }

    /**
     * Builds a fresh Path on each call, so callers can transform it without touching the shared
     * currentShapePath.
     */
    fun createCurrentShapePath(): Path {
      return PathUtils.createPath(shapePathStringRef.get())
    }

    fun bitmapFromBytes(bytes: ByteArray?): BitmapIconDrawable? {
      if (bytes == null) return null
      // A decode failure gives null whether it throws or returns null.
      val bitmap: Bitmap? = try {
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, null)
      } catch (e: Exception) {
        null
      }
      return if (bitmap != null) BitmapIconDrawable(bitmap) else null
    }

    fun bitmapToBytes(bitmap: Bitmap): ByteArray? {
      return try {
        // The initial capacity is the raw ARGB size, for example 192x192 gives 147456 bytes. PNG
        // ignores the quality value.
        val stream = ByteArrayOutputStream(bitmap.width * bitmap.height * 4)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        stream.flush()
        stream.close()
        stream.toByteArray()
      } catch (e: IOException) {
        Logger.error(e, "Could not write bitmap")
        null
      }
    }
  }

  private fun iconShapeToStringResId(intShape: Int): Int {
    return when (intShape) {
      1 -> R.string.icon_shape_system
      2 -> R.string.icon_shape_circle
      3 -> R.string.icon_shape_squircle
      4 -> R.string.icon_shape_rounded_square
      else -> throw SwitchCaseException(intShape)
    }
  }

  private fun getIconSizeType(): Int {
    return prefs.getInt("dralalio.launcher.key.ICON_SIZE_TYPE", getDefaultIconSizeType())
  }

  fun getDefaultIconSizeType(): Int {
    return context.resources.getInteger(R.integer.default_icon_size_type)
  }

  /**
   * Codes -1 to 6 map to dimensions. Any other code, including a bad stored preference read at
   * construction, throws.
   */
  fun getIconSizePx(intIconSize: Int): Int {
    val sizeResId = when (intIconSize) {
      -1 -> R.dimen.app_icon_size_a
      0 -> R.dimen.app_icon_size_b
      1 -> R.dimen.app_icon_size_c
      2 -> R.dimen.app_icon_size_d
      3 -> R.dimen.app_icon_size_e
      4 -> R.dimen.app_icon_size_f
      5 -> R.dimen.app_icon_size_g
      6 -> R.dimen.app_icon_size_h
      else -> throw SwitchCaseException(intIconSize)
    }

    return context.resources.getDimensionPixelSize(sizeResId)
  }

  /**
   * Updates only the in-memory values, not the stored preference.
   */
  fun setIconSizeType(intSize: Int) {
    iconSizePx = getIconSizePx(intSize)
    iconDensity = getDensityBucket(iconSizePx)
  }

  /** Applies a slightly scaled-down icon size to the view. */
  fun setScaledIconSize(view: View) {
    // For example, 48 px becomes 44 px.
    setViewSize(view, (iconSizePx * 0.9167).toInt())
  }

  /**
   * The view must already have layout params. Reassigning them makes the view pick up the new
   * size.
   */
  fun setViewSize(view: View, iconSize: Int = iconSizePx) {
    val lp = view.layoutParams
    lp.height = iconSize
    lp.width = iconSize
    view.layoutParams = lp
  }

  fun useRoundIcons(): Boolean {
    return prefs.getBoolean("dralalio.launcher.key.USE_ROUND_ICONS", false)
  }

  fun getIconDensity(): Int {
    return iconDensity
  }

  /** A factory for the current size, density and shape. */
  val iconFactory: IconFactory
    get() = createIconFactory()

  /**
   * Each call, including each read of iconFactory, builds a new factory from the current density
   * and size.
   */
  fun createIconFactory(): IconFactory {
    return IconFactory(context, this, listener, iconDensity, iconSizePx)
  }

  private fun clearIconPacks() {
    iconPacks = null
  }

  fun getIconPackPackage(): String? {
    return prefs.getString("dralalio.launcher.key.ICON_PACK_PACKAGE", null)
  }

  fun createIconPackLoader(packPackage: String?): IconPackLoader? {
    if (packPackage != null) {
      // This key selects the built-in dots loader without any package lookup.
      if (packPackage == "~dots~") return DotsIconPackLoader(context)
      try {
        // A failure to create the loader is swallowed and gives null, the same result as having no
        // pack.
        return IconPackLoaderFactory.create(context, packPackage)
      } catch (e: Exception) {
      }
    }

    return null
  }

  @Synchronized
  fun loadIconPackLoader(): IconPackLoader? {
    // getAndSet returns the previous value, so only the first caller after a reset builds the
    // loader. If that first attempt gives null, null is returned until setIconPack runs.
    if (iconPackLoading.getAndSet(true)) return iconPackLoader
    val packPackage = getIconPackPackage()
    iconPackLoader = createIconPackLoader(packPackage)
    return iconPackLoader
  }

  private fun getIconShape(): Int {
    return prefs.getInt("dralalio.launcher.key.ICON_SHAPE", defaultShape)
  }

  /** Returns the system adaptive icon mask path, or a circle if the system has none. */
  private fun getSystemShapePath(context: Context): String {
    // getIdentifier returns 0 when the system has no mask resource.
    if (adaptiveMaskResId == 0) {
      return "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"
    }
    return context.resources.getString(adaptiveMaskResId)
  }

  /** Returns the current adaptive icon SVG shape path string based on the icon shape preference. */
  private fun getShapePath(): String {
    // All paths use a 0 to 100 box. Code 4 is a square whose corners have a radius of 20.
    return when (getIconShape()) {
      1 -> getSystemShapePath(context)
      2 -> "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"
      3 -> "M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z"
      4 -> "M50,0" +
          "L80,0 A20,20,0,0 1 100,20" +
          " L100,80 A20,20,0,0 1 80,100" +
          " L20,100 A20,20,0,0 1 0,80" +
          " L 0,20 A20,20,0,0 1 20,0z"
      else -> throw SwitchCaseException(getIconShape())
    }
  }

  /** Refreshes the adaptive icon shape when the system shape is selected. */
  fun refreshIconShapeIfNeeded(modules: LauncherModules) {
    // Only the system mask can change outside this class, because the other shapes are fixed
    // strings.
    if (getIconShape() != 1) return
    refreshIconShape(modules)
  }

  fun refreshIconShape(modules: LauncherModules) {
    val oldPathString = shapePathStringRef.get()
    val newPathString = getShapePath()
    // When the string is unchanged, nothing is logged, saved or redrawn.
    if (oldPathString == newPathString) return
    EventLogger.log(modules)
    prefs.edit { putString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", newPathString) }
    shapePathStringRef.set(newPathString)
    shapePathRef.set(PathUtils.createPath(newPathString))
    modules.launch { IconUpdater(modules, IconUpdater.Mode.ALL_ICONS, false).update() }
  }

  fun getCurrentShapeLabelResId(): Int = iconShapeToStringResId(getIconShape())

  fun setIconPack(container: AppContainer, iconPack: IconPackItem?) {
    // Clearing the flag makes the next loadIconPackLoader read the new package. A null item stores
    // null for both keys.
    iconPackLoading.set(false)
    prefs.edit {
      putString("dralalio.launcher.key.ICON_PACK_PACKAGE", iconPack?.getPackageName())
      putString("dralalio.launcher.key.ICON_PACK_LABEL", iconPack?.getLabel())
    }
    clearIconPacks()
    container.launch { IconUpdater(container, IconUpdater.Mode.APP_ICONS_WITHOUT_LAUNCHER_ICON).update() }
  }

  fun getIconPacks(iconPack: IconPack): List<IconPackInfo>? {
    // The cached list is returned only when it belongs to the selected pack, and updateIconPacks
    // stores one only under the same check.
    return if (getIconPackPackage() == iconPack.getPackageName()) {
      iconPacks
    } else {
      null
    }
  }

  fun updateIconPacks(iconPack: IconPack, iconPacks: List<IconPackInfo>) {
    if (getIconPackPackage() == iconPack.getPackageName()) {
      this.iconPacks = iconPacks
    }
  }

  fun showIconShapeDialog(modules: LauncherModules) {
    modules.getDialogHost().showDialog(ChoiceDialog<Int>(modules) { builder ->
      builder.setTitle(R.string.icon_shape)

      // The notice is added only when an icon pack loader has been built.
      if (iconPackLoader != null) {
        builder.setMessage(R.string.icon_shape_notice)
      }

      // The options are listed as circle, squircle, rounded square, then system.
      val options = listOf(2, 3, 4, 1)

      options.forEach { value ->
        builder.addOption(
          value = value,
          titleResId = iconShapeToStringResId(value),
          descriptionResId = if (value == defaultShape) R.string.option_default else 0
        )
      }

      val prefs = modules.getPreferences()
      // The current shape is read from the modules' preferences, not from this instance's prefs.
      val icoShape = prefs.getInt("dralalio.launcher.key.ICON_SHAPE", defaultShape)
      builder.setSelectedValue(icoShape)

      builder.setItemClickListener(
        itemClickListener = { newShape ->
          if (newShape != icoShape) {
            val editor = modules.getPreferences().edit()
            editor.putInt("dralalio.launcher.key.ICON_SHAPE", newShape)
            editor.apply()

            modules.getIconManager().refreshIconShape(modules)
          }
        }
      )
    })
  }
}

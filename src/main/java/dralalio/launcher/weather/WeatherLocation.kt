package dralalio.launcher.weather

/** A stored weather location; the stored name is read separately. */
data class WeatherLocation(val latitude: Float, val longitude: Float)

/** Rows of the weather preview. */
object WeatherPreview {
    /** A formatted temperature and the drawable of its condition (-1 for an unknown code). */
    data class WeatherIconItem(val temperature: String, val iconResId: Int)
}

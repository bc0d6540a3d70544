package dralalio.launcher.util

import android.util.Property
import android.view.View
import model.SpringProperty

/** View properties animated by springs. */
object ViewProperties {
    val elevationProperty: Property<View, Float> get() = SpringProperty.ELEVATION
}

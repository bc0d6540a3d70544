/*
 * Exposes SpringProperty.ELEVATION, the spring-animated View elevation property, through a
 * function.
 */
package dralalio.launcher.util

import android.util.Property
import android.view.View
import model.SpringProperty

/** Spring-driven properties by name. */
object Springs {
    fun elevation(): Property<View, Float> = SpringProperty.ELEVATION
}

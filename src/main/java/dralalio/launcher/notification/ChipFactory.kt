/*
 * Builds a new Material Chip on each call, with its typeface taken from the launcher's typefaces
 * resolved with both flags true.
 */
package dralalio.launcher.notification

import android.content.Context
import android.view.View
import dralalio.launcher.core.AppContainer
import com.google.android.material.chip.Chip

internal class ChipFactory(
    private val context: Context,
    private val container: AppContainer,
) : () -> View {
   override fun invoke(): View = Chip(context).apply { typeface = container.launcher.typefaces.resolve(true, true) }

}

package dralalio.launcher.text

import android.view.View
import android.widget.TextView
import anim.awaitEnd
import dralalio.launcher.R
import dralalio.launcher.dialog.LauncherDialogFragment
import dralalio.launcher.util.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FontManager {

    inner class NiagaraFontSetup {


        inner class HeaderAnimation() : (LauncherDialogFragment, View) -> Unit {

            override fun invoke(dialog: LauncherDialogFragment, view: View) {
                val headerView = view.findViewById<TextView>(R.id.header_text_view)

                val interpolator = ViewUtils.interpolator()
                headerView.typeface = niagaraProTypeface
                headerView.alpha = 0f

                // Cycles through the labels in the header, typing each one out character by character
                dialog.launch {
                    val labels = mutableListOf<String>()
                    labels += dialog.resources.getString(R.string.app_name_untranslated)
                    withContext(Dispatchers.IO) { loadFontSetIcons() }.forEach { sel ->
                        labels += sel.label
                    }

                    var index = 0
                    // Ends only when the dialog's scope is cancelled, since delay then throws.
                    while (true) {
                        delay(600)
                        ViewUtils.fadeIn(headerView, 300L)

                        // labels always holds the app name, so the modulo never divides by zero
                        // and wraps back to it.
                        val l = labels[index++ % labels.size]
                        // Runs l.length + 1 steps, so the last step shows the whole label; a
                        // 4-character label gives t = 0, 0.25, 0.5, 0.75, 1.
                        for (i in 0..l.length) {
                            val t = i.toFloat() / l.length
                            delay((60 * interpolator.getInterpolation(t)).toLong())
                            var s = l.substring(0, i)
                            // Every step but the last appends "l" after the typed text.
                            if (i != l.length) {
                                s += "l"
                            }
                            headerView.text = s
                        }

                        delay(1200)
                        ViewUtils.animate(headerView).awaitEnd()
                        headerView.text = ""
                    }
                }
            }
        }
    }
}

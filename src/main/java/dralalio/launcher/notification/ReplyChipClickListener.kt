/*
 * Sends a reply choice when its chip is tapped. onClick hands the reply and the chip's current
 * text to container.notifications.sendReply, and bindReplyChips creates one listener per reply
 * chip on each bind.
 */
package dralalio.launcher.notification

import android.content.res.ColorStateList
import android.view.View
import dralalio.launcher.core.AppContainer
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

internal class ReplyChipClickListener(
            private val chip: Chip,
            chipText: CharSequence,
            strokeWidth: Float,
            flex: ChipGroup,
            chipBackground: ColorStateList,
            private val container: AppContainer,
            private val reply: ReplyChip?
        ) : View.OnClickListener {

            /**
             * Reads chip.text at click time.
             */
            override fun onClick(v: View) {
                container.notifications.sendReply(reply, chip.text)
            }
        }

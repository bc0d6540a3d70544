/*
 * Shows an empty-state card whose text depends on the notifications state. Binding the view tells
 * that state the empty-state view is bound, and binding the text picks one of two string
 * resources.
 */
package app.launcher.model

import android.view.View
import app.launcher.model.CardHolders.EmptyStateHolder
import app.launcher.model.CardHolders.Holder
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer

internal class ActionsEmptyState(
        parent: AppContainer
) : BaseItem(parent, ItemAdapter.TYPE_EMPTY_STATE, 34359738370L), BindableItem
{

    override fun onBind(holder: Holder, view: View) {
        // Base binding runs first, then the notifications state is told the view is bound.
        super.onBind(holder, view)
        notifications.getNotificationsState().notifyEmptyStateViewBound()
    }

    override fun bindEmptyState(holder: Holder) {
        // Throws IllegalArgumentException for any other holder type and smart-casts holder so
        // textView is reachable.
        require (holder is EmptyStateHolder) //避免数据类型错误

        val notificationsState = notifications.getNotificationsState()

        // Both checks must pass; e.g. enabled but not draggable shows the notifications-disabled
        // text.
        val id =
                if (notificationsState.isDraggable() && notificationsState.isEnabled())
                        R.string.actions_empty_state
                else R.string.actions_empty_state_notifications_disabled

        holder.textView.setText(id)
    }

    override val cardType: CardType
        get() = CardType.EMPTY_STATE

    override val displayOrder: Int
        get() = 0

}

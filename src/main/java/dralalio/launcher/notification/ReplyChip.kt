package dralalio.launcher.notification

import app.launcher.model.ReplyDialog
import dralalio.launcher.core.AppContainer

/** The inline reply of a notification: the reply action and the answers offered as chips. */
class ReplyChip(val reply: ReplyAction) {
    val item: NotificationItem get() = reply.item
    val choices: List<CharSequence> get() = reply.choices
    /** The title of the reply action; the action chip with this title opens the reply dialog. */
    val replyLabel: CharSequence? get() = reply.notificationAction.title

    fun send(container: AppContainer, text: CharSequence) = reply.sendReply(container, text)

    companion object {
        /**
         * The first action with a free-form RemoteInput, with its own choices followed by the
         * system's smart replies; null when no action takes a reply.
         */
        fun find(item: NotificationItem): ReplyChip? {
            for (action in item.notification.actions.orEmpty()) {
                val input = action.remoteInputs?.firstOrNull { it.allowFreeFormInput } ?: continue
                val intent = action.actionIntent ?: continue
                val choices = input.choices.orEmpty().toList() + item.channel.choicesList
                return ReplyChip(ReplyAction(item, NotificationAction.fromActionWithTitle(action)
                    ?: continue, action, intent, input, choices.distinctBy { it.toString() }))
            }
            return null
        }
    }
}

/** Shows [reply] in the home screen's reply panel; sending closes it. */
internal fun ReplyDialog.open(center: NotificationCenter, reply: ReplyChip) {
    rootView.visibility = android.view.View.VISIBLE
    recyclerView.adapter = common.NotificationAdapter(center.container).apply { submit(listOf(reply.item)) }
    replyEditText.setText("")
    replyEditText.hint = reply.replyLabel
    replyEditText.setOnEditorActionListener { v, _, _ ->
        val text = v.text
        if (text.isNullOrBlank()) return@setOnEditorActionListener false
        center.sendReply(reply, text.toString())
        rootView.visibility = android.view.View.GONE
        true
    }
    headerView.setOnClickListener { rootView.visibility = android.view.View.GONE }
}

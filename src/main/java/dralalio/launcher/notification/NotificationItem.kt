/*
 * Wraps one posted StatusBarNotification with its ranking info and actions, and derives a style
 * level, sort comparisons and key-based identity from it. A shared NotificationState is created
 * lazily through getOrCreateState, and it must exist before bindAll runs. bindAll then refreshes
 * colors, binds title, text and icons, and fills a chip group with action and reply chips. Click
 * handlers open the content intent, the reply dialog or the system notification settings, or
 * dismiss the item. equals and hashCode depend only on the key, so two items for the same key
 * count as the same entry.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.text.PrecomputedTextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.DeviceFlags
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.RankingInfo
import dralalio.launcher.util.UnitAction
import com.google.android.material.chip.Chip
import common.ContrastColors
import common.ErrorReporter
import common.IconSelection
import common.LauncherFlags
import common.NotificationAdapter.NotificationTextViewHolder
import common.NotificationAdapter.NotificationViewHolder
import app.launcher.model.ThemingManager
import common.addTaskFlags
import common.childAt
import common.ensureChildCount
import common.getBounds
import common.getDimen
import common.resolveColorAttr
import java.util.concurrent.atomic.AtomicReference

/**
 * The secondary constructor copies an item while swapping its channel or actions; withSmartActions
 * uses it to attach the actions it found.
 */
class NotificationItem(
    val context: Context,
    val statusBarNotification: StatusBarNotification,
    val channel: RankingInfo,
    val actions: Collection<NotificationAction> = emptyList(),
) {

    val source = NotificationSource(statusBarNotification)
    val notification: Notification = statusBarNotification.notification
    val extras: Bundle = notification.extras
    val category: String? = notification.category
    val template: String? = extras.getString(Notification.EXTRA_TEMPLATE)
    val postTime: Long get() = statusBarNotification.postTime
    /**
     * Cached String hash of the key. It serves as hashCode and as a quick reject before the full
     * key compare in hasSameKey and isSameKey.
     */
    private val keyHash: Int = key.hashCode()
    /**
     * Needs both a group and the summary bit, so a summary flag without a group does not count.
     * Kotlin binds the infix and before ==, so the mask is applied before the comparison.
     */
    val isGroupSummary =
        notification.group != null && notification.flags and Notification.FLAG_GROUP_SUMMARY == Notification.FLAG_GROUP_SUMMARY
    /**
     * False only when FLAG_ONGOING_EVENT is set.
     */
    val isClearable = notification.flags and Notification.FLAG_ONGOING_EVENT != Notification.FLAG_ONGOING_EVENT
    /**
     * Computed once at construction. Property initializers run top to bottom, so this line must
     * stay below template, category and isClearable, which computeStyleType reads.
     */
    private val styleType = computeStyleType()
    val viewModel: ViewModel by lazy { ViewModel(this) }
    /**
     * Stays null until getOrCreateState stores the first NotificationState.
     */
    private val stateRef = AtomicReference<NotificationState>()
    private val conversation = isConversationInternal()
    /**
     * Deferred until hasMediaStyle first reads it.
     */
    private val hasMediaStyleLazy = UnitAction.lazyUnsafe { hasMediaStyleInternal() }
    private val priority = channel.priority
    /**
     * markRendered only ever sets this to true, and nothing here resets it.
     */
    private var rendered = false

    // region Constructors
    constructor(
        item: NotificationItem,
        channel: RankingInfo = item.channel,
        actions: Collection<NotificationAction> = item.actions,
    ) : this(
        context = item.context,
        statusBarNotification = item.statusBarNotification,
        actions = actions,
        channel = channel,
    )

    // endregion

    // region Core — Style
    private fun isAutoCancel(): Boolean =
        notification.flags and Notification.FLAG_AUTO_CANCEL != 0

    /**
     * True when the template is null or one of notificationStyleClasses.
     */
    fun hasStyleType() = styleType > 0

    fun hasMediaStyle(): Boolean = hasMediaStyleLazy.value

    /**
     * Any one signal is enough: the MediaStyle template, the transport category, a media session
     * extra, or the custom-view flag.
     */
    private fun hasMediaStyleInternal(): Boolean =
        template == "android.app.Notification\$MediaStyle" ||
            category == Notification.CATEGORY_TRANSPORT ||
            extras.get(Notification.EXTRA_MEDIA_SESSION) != null ||
            extras.getBoolean("android.contains.customView", false)

    // Level from 0 to 3, used for display and ordering.
    private fun computeStyleType(): Int {
        // An unrecognised template such as MediaStyle gets level 0, before any channel checks run.
        if (template != null && template !in notificationStyleClasses) {
            return 0
        }
        // Level 1 is kept for hidden or invisible channels, ongoing items and priority 1. Example:
        // a visible, clearable, priority 3 email without a channel action gets level 2.
        var type = 1
        if (channel.isVisible && !channel.isHidden) {
            // Reads channel.priority directly, because the priority field is initialized below
            // styleType.
            val isLowPriority = channel.priority == 1
            if (isClearable && !isLowPriority) {
                // A channel action gives level 3 whatever the category is.
                if (channel.action != null) {
                    return 3
                }
                if (category == Notification.CATEGORY_MESSAGE) {
                    type = 3
                } else if (category !in systemCategories) {
                    type = 2
                }
            }
        }
        return type
    }

    fun onPriority(newPriority: Int?) {}

    // endregion

    // region Core — Chronology
    fun compareChronology(item: NotificationItem): Boolean {
        // Returns true for this item when only this item has a group, or when its group key sorts
        // higher. Within one group, a summary beats a child, and ties fall through to
        // compareTimeAndKey.
        val groupKey1 = getGroup()
        val groupKey2 = item.getGroup()
        // Both null gives false. Only this null gives false. Only the other null gives true.
        if (groupKey1 == null || groupKey2 == null) {
            return groupKey1 != null
        }
        val groupComparison = groupKey1.compareTo(groupKey2)
        if (groupComparison != 0) {
            return groupComparison > 0
        }
        // Summaries are placed ahead of their children in the same group.
        if (isGroupSummary && !item.isGroupSummary) {
            return true
        }
        if (!isGroupSummary && item.isGroupSummary) {
            return false
        }
        return compareTimeAndKey(item)
    }

    /**
     * A higher priority wins first. Then having a sort key beats having none. Then the
     * lexicographically smaller key wins, so "a" against "b" returns true. This is the reverse of
     * the group comparison.
     */
    fun compareTimeAndKey(item: NotificationItem): Boolean {
        val priority = priority
        val otherPriority = item.priority
        if (priority != otherPriority) {
            return priority > otherPriority
        }
        val sortKey1 = sortKey
        val sortKey2 = item.sortKey
        if (sortKey1 == null || sortKey2 == null) {
            return sortKey1 != null
        }
        // Equal sort keys fall through to style level and post time.
        val sortKeyComparison = sortKey1.compareTo(sortKey2)
        if (sortKeyComparison != 0) {
            return sortKeyComparison < 0
        }
        return compareSortOrder(item)
    }

    /**
     * A higher style level wins first, then a later `when` value.
     */
    private fun compareSortOrder(item: NotificationItem): Boolean {
        if (styleType != item.styleType) {
            return styleType > item.styleType
        }
        if (priority != item.priority) {
            return priority > item.priority
        }
        // Equal times return false, so neither item ranks ahead of the other.
        return `when` > item.`when`
    }

    // endregion

    // region Core — State
    fun getOrCreateState(): NotificationState =
        stateRef.get()
            ?: NotificationState(this).let { newState ->
                // The losing thread takes the state that the winner stored.
                if (stateRef.compareAndSet(null, newState)) newState else stateRef.get()
            }

    /**
     * require throws IllegalArgumentException when getOrCreateState was not called first. Colors
     * are refreshed before binding so that the chips pick up the current iconColor and background.
     */
    fun bindAll(container: AppContainer, holder: NotificationViewHolder, wasRendered: Boolean) {
        val state = stateRef.get()
        require(state != null)
        refreshColors(holder.root.context, state)
        bindText(holder, state)
        bindContent(holder, state)
        bindReplyChips(container, holder, state, wasRendered)
    }

    private fun refreshColors(context: Context, state: NotificationState) {
        // The cached colors are reused until the dark-background answer for the view's context
        // changes.
        if (state.isDark != ThemingManager.isDarkBackground(context)) {
            applyColors(context, state)
        }
    }

    /**
     * Darkness comes from the passed view context, while the dark background color resource comes
     * from the item's own context.
     */
    private fun applyColors(context: Context, state: NotificationState) {
        val useDarkBackground = ThemingManager.isDarkBackground(context)
        state.isDark = useDarkBackground
        state.iconColor = resolveIconColor(useDarkBackground)
        // The light theme restores the state's default background, and the dark theme uses a fixed
        // secondary dark color.
        state.background = if (useDarkBackground) {
            ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.background_secondary_dark))
        } else {
            state.defaultBackground
        }
        // The avatar is re-tinted so that it follows the new icon color.
        state.tintedAvatar = DrawableUtils.tint(state.avatar, state.iconColor)
    }

    /**
     * Returns null when the device flag is off or the notification has no large icon.
     */
    fun loadLargeIcon(): Drawable? =
        if (DeviceFlags.canLoadLargeIcons) notification.getLargeIcon()?.loadDrawable(context) else null

    /**
     * getAndSet lets only the first call per state run the search; any later call returns null.
     * The copy returned has its own empty stateRef, so getOrCreateState builds a fresh state for
     * it.
     */
    fun withSmartActions(): NotificationItem? {
        val state = getOrCreateState()
        if (state.actionsLoaded.getAndSet(true)) {
            return null
        }
        val found = SmartActions.find(state.text, `when`, context)
        if (found.isEmpty()) {
            return null
        }
        return NotificationItem(this, actions = found)
    }

    // endregion

    // region Presentation — Text binding
    private fun getTitleText(): CharSequence? = viewModel.getTitle()?.getText()

    /**
     * The subtext comes from the view model's title. A null or empty value hides both the
     * container and the text view.
     */
    fun bindSubtext(holder: NotificationTextViewHolder) {
        val titleText = getTitleText()
        val hasTitleText = !titleText.isNullOrEmpty()
        holder.subtextContainer.isVisible = hasTitleText
        holder.subTextView.apply {
            if (hasTitleText) {
                isVisible = true
                text = titleText
            } else {
                isVisible = false
            }
        }
    }

    /**
     * The title view shows the selection label. The secondary line shows the announcement text,
     * and the main text shows the view model's text.
     */
    fun bindSummary(selection: IconSelection, holder: NotificationTextViewHolder) {
        val state = viewModel
        val announcementText = state.getAnnouncementText()
        val textContent = state.getText()
        bindSubtext(holder)
        holder.titleView.text = selection.label
        // shouldShowText returns true here, so visibility depends only on whether each text is
        // empty.
        val showTitle = shouldShowText() && !announcementText.isNullOrEmpty()
        val showContent = shouldShowText() && textContent.isNotEmpty()

        holder.secondaryTextView.apply {
            if (showTitle) {
                isVisible = true
                text = announcementText
            } else isVisible = false
        }
        holder.textView.apply {
            if (showContent) {
                isVisible = true
                // Messaging style means level 3 here. The setter is skipped when the value is
                // unchanged, because setMaxLines requests a new layout.
                val numLines = if (isMessagingStyle()) 3 else 1
                if (maxLines != numLines) maxLines = numLines
                text = textContent
            } else {
                isVisible = false
            }
        }
    }

    /**
     * The large icon goes to iconView and the small icon to endIconView, and the spacer is hidden
     * on every bind.
     */
    private fun bindContent(holder: NotificationViewHolder, state: NotificationState) {
        val largeIcon = state.largeIcon
        val smallIcon = state.smallIcon
        val textContent = state.text
        val hasTextContent = textContent.isNotEmpty()
        holder.iconView.apply {
            if (largeIcon != null) {
                isVisible = true
                setImageDrawable(largeIcon)
            } else {
                isVisible = false
            }
        }
        holder.spacer.isGone = true
        holder.textView.apply {
            if (hasTextContent) {
                isVisible = true
                // The text is precomputed with the view's own metrics params on a background
                // executor, and setTextFuture applies it.
                setTextFuture(
                    PrecomputedTextCompat.getTextFuture(textContent, textMetricsParamsCompat, null)
                )
            } else {
                isVisible = false
            }
        }
        holder.endIconView.apply {
            if (smallIcon != null) {
                isVisible = true
                setImageDrawable(smallIcon)
            } else {
                isVisible = false
            }
        }
    }

    /**
     * The title falls back to the view model's header when the state's title is empty. The avatar
     * shows only when there is no large icon, so the two images never appear together.
     */
    private fun bindText(holder: NotificationViewHolder, state: NotificationState) {
        val title = state.title
        val header = viewModel.getHeader()
        val avatar = state.avatar
        val hasTitle = !title.isNullOrEmpty()

        holder.titleView.apply {
            if (hasTitle || !header.isNullOrEmpty()) {
                isVisible = true
                text = if (!hasTitle) {
                    header
                } else {
                    title
                }
            } else {
                isVisible = false
            }
        }

        bindSubtext(holder)

        holder.avatarView.apply {
            if (state.largeIcon == null && avatar != null) {
                isVisible = true
                setImageDrawable(avatar)
            } else {
                isVisible = false
            }
        }
    }

    // endregion

    // region Presentation — Action and reply chips
    private fun shouldShowText(): Boolean = true

    /**
     * The first actionCount children become action chips and the rest become reply-choice chips.
     * Chips are reused across binds, so every property is reset in both branches, including icon,
     * stroke and listener.
     */
    private fun bindReplyChips(
        container: AppContainer,
        holder: NotificationViewHolder,
        state: NotificationState,
        wasRendered: Boolean,
    ) {
        val stateActions = state.actions
        val reply = state.reply
        // With a reply present, the first action is left out.
        val skipped = if (reply != null && wasRendered) 1 else 0
        val group = holder.chipGroup
        // Example: 3 actions, a reply with 2 choices and wasRendered true give skipped 1,
        // actionCount 2 and chipCount 4. Chips 0 and 1 show actions[1] and actions[2], and chips 2
        // and 3 show choices[0] and choices[1].
        val actionCount = stateActions.size - skipped
        val choices = reply?.choices
        val chipCount = (choices?.size ?: 0) + actionCount
        val viewContext = holder.root.context
        // ChipFactory supplies any new chips, and the loop below walks the group's children after
        // this call.
        group.ensureChildCount(chipCount, ChipFactory(viewContext, container))
        for (i in 0 until group.childCount) {
            if (i < actionCount) {
                val action = stateActions[i + skipped]
                val chip = group.childAt(i) as Chip
                chip.text = action.title
                chip.tag = action
                chip.chipIcon = action.icon
                chip.chipStrokeWidth = 0f
                chip.setTextColor(state.iconColor)
                chip.chipBackgroundColor = state.background
                // The Boolean result of tryOpenAction is dropped by the listener.
                chip.setOnClickListener { v -> tryOpenAction(container, state, action, v) }
            } else {
                // Reply chips take their background and text colors from the group's theme
                // attributes, not from the state colors the action chips use.
                val chipBackground = ColorStateList.valueOf(group.context.resolveColorAttr(R.attr.backgroundColor))
                val strokeWidth = context.getDimen(R.dimen.notification_reply_chip_stroke_width)
                // Indices from actionCount onward map to choices, counted from zero.
                val choice = choices!![i - actionCount]
                val chip = group.childAt(i) as Chip
                chip.text = choice
                chip.tag = choice
                chip.chipIcon = null
                chip.chipStrokeWidth = strokeWidth
                chip.setTextColor(group.context.resolveColorAttr(R.attr.onBackgroundSecondaryColor))
                chip.chipBackgroundColor = chipBackground
                chip.setOnClickListener(
                    ReplyChipClickListener(
                        chip = chip,
                        chipText = choice,
                        strokeWidth = strokeWidth,
                        flex = group,
                        chipBackground = chipBackground,
                        container = container,
                        reply = reply,
                    )
                )
            }
        }
    }

    /**
     * Returns whichever result comes back: the reply dialog's or the intent send's.
     */
    private fun tryOpenAction(
        container: AppContainer,
        state: NotificationState,
        action: NotificationAction,
        v: View,
    ): Boolean {
        val root = state.reply
        if (root != null) {
            // An action whose title matches the reply label goes to the reply dialog instead of
            // sending its intent.
            val matchingReply = root.takeIf { action.title == it.replyLabel }
            if (matchingReply != null) {
                return container.notifications.openReplyDialog(matchingReply)
            }
        }
        return UnitAction.sendIntent(context, v, action.intent)
    }

    // endregion

    // region Presentation — Click handling
    fun onContentClick(container: AppContainer, v: View): Boolean =
        UnitAction.tryOpen(context, v, notification.contentIntent ?: notification.fullScreenIntent, null).also {
            // On success, an auto-cancel notification is dismissed with force true, so this
            // happens even when it is not clearable. A failed open is reported as an error.
            if (it) {
                if (isAutoCancel()) dismiss(container, true)
            } else {
                ErrorReporter.reportError(context)
            }
        }

    /**
     * legacy opens the app-level notification page and passes the channel id through the settings
     * app's fragment-argument extras, both directly and in a bundle. The non-legacy path opens the
     * channel page with EXTRA_CHANNEL_ID. Both add the package name.
     */
    fun openSettings(v: View? = null, legacy: Boolean = true) {
        val channelId = channel.id
        val intent = Intent(
            if (legacy) Settings.ACTION_APP_NOTIFICATION_SETTINGS else Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
        ).apply {
            if (legacy) {
                val args = Bundle()
                putExtra(EXTRA_FRAGMENT_ARG_KEY, channelId)
                args.putString(EXTRA_FRAGMENT_ARG_KEY, channelId)
                putExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS, args)
            } else {
                putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            }
        }
            .putExtra(Settings.EXTRA_APP_PACKAGE, source.packageName)
        intent.addTaskFlags()
        // A null view leaves sourceBounds null, and the options then come from defaultOptions.
        intent.sourceBounds = v?.getBounds()
        val options = ActivityOptionsHelper.getOptions(v) ?: ActivityOptionsHelper.defaultOptions(context)
        try {
            context.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.reportError(context)
        } catch (e: Exception) {
            ErrorReporter.reportException(context, e)
        }
    }
    // endregion

    // region Presentation — Dismiss / colors / timing
    fun isDismissible(): Boolean {
        if (!isClearable) return false // The notification can't be dismissed by the user.
        // With the blocked flag on, every clearable item is dismissible. Otherwise priority 4 is
        // refused, and only a null category or social, recommendation or promo passes. Example: a
        // clearable email gives false.
        if (LauncherFlags.isBlocked()) return true
        if (priority == 4) return false
        return category == null || category in quietCategories
    }

    fun dismiss(container: AppContainer, forceDismissNonclearable: Boolean): Boolean {
        // A non-clearable item is dismissed only when the caller forces it.
        if (!isClearable && !forceDismissNonclearable) return false
        return container.notifications.dismiss(this)
    }

    /**
     * On a dark background the fixed on-dark color is used. On a light one, the contrast-adjusted
     * notification color is used unless it comes out as 0, which falls back to the default icon
     * color.
     */
    fun resolveIconColor(useDarkBackground: Boolean): Int =
        if (useDarkBackground) {
            ContextCompat.getColor(context, R.color.on_background_dark)
        } else {
            if (getColor() != 0) {
                getColor()
            } else {
                ContextCompat.getColor(context, R.color.notification_icon_default_color)
            }
        }

    fun onTimestamp(time: Long?) {}

    fun getColor(): Int = ContrastColors.ensureContrast(notification.color, -1, true, 3.0)

    // endregion

    override fun toString(): String =
        "${viewModel.getHeader()}: ${viewModel.getAnnouncementText()} - ${viewModel.getText()}"

    fun getGroup(): String? = notification.group

    val key: String get() = statusBarNotification.key

    /**
     * Compared in compareTimeAndKey after priority.
     */
    private val sortKey: String? get() = notification.sortKey

    val isConversation: Boolean get() = conversation

    /**
     * Level 3 also covers items whose channel has an action, not only the message category.
     */
    fun isMessagingStyle(): Boolean = styleType == 3

    /**
     * True for levels 2 and 3.
     */
    fun isHighPriority(): Boolean = styleType > 1

    val `when`: Long get() = notification.`when`

    fun hasLargeIcon(): Boolean = DeviceFlags.canLoadLargeIcons && notification.getLargeIcon() != null

    /**
     * The caller passes a key together with its String hashCode. A hash mismatch rejects at once,
     * and equal hashes still need the full string compare.
     */
    fun hasSameKey(key: String?, keyHash: Int): Boolean {
        if (this.keyHash != keyHash) return false
        return this.key == key
    }

    fun isSameAs(item: NotificationItem): Boolean {
        return this === item || isSameKey(item)
    }

    private fun isSameKey(item: NotificationItem): Boolean {
        return if (keyHash != item.keyHash) {
            false
        } else {
            key == item.key
        }
    }

    /**
     * Besides the key, requires the same post time and an equal channel, so a repost under the
     * same key is not equivalent.
     */
    fun isEquivalentTo(item: NotificationItem): Boolean {
        return this === item || isSameKey(item) && postTime == item.postTime && channel == item.channel
    }

    /**
     * Compares only the sizes of the channel's action and choice lists, not their contents.
     */
    fun hasSameCounts(item: NotificationItem): Boolean {
        return channel.actionsList.size == item.channel.actionsList.size &&
            channel.choicesList.size == item.channel.choicesList.size
    }

    /**
     * False when the view model has no title.
     */
    fun hasNotificationId(id: Long): Boolean =
        viewModel.getTitle()?.hasId(id) ?: false

    val isRendered: Boolean get() = rendered

    fun markRendered() {
        rendered = true
    }

    /**
     * The message category gives false before any extras are read. Otherwise the
     * group-conversation extra is used where the device supports it, and the presence of a
     * conversation title is used where that is supported.
     */
    private fun isConversationInternal(): Boolean {
        if (category == Notification.CATEGORY_MESSAGE) {
            return false
        }
        return when {
            DeviceFlags.supportsGroupConversationFlag -> extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION)
            DeviceFlags.supportsConversationTitle -> extras.containsKey(Notification.EXTRA_CONVERSATION_TITLE)
            else -> false
        }
    }

    /**
     * Matches hashCode, since both rest only on the key; isEquivalentTo gives the stricter
     * comparison.
     */
    override fun equals(o: Any?): Boolean {
        return when {
            this === o -> true
            o !is NotificationItem -> false
            else -> isSameKey(o)
        }
    }

    override fun hashCode(): Int = keyHash

    companion object {
        private const val EXTRA_FRAGMENT_ARG_KEY: String = ":settings:fragment_args_key"
        private const val EXTRA_SHOW_FRAGMENT_ARGUMENTS: String = ":settings:show_fragment_args"

        /**
         * In computeStyleType, a clearable, non-low-priority item outside these categories and not
         * a message gets level 2.
         */
        private val systemCategories = setOf(
            Notification.CATEGORY_PROMO,
            Notification.CATEGORY_SYSTEM,
            Notification.CATEGORY_PROGRESS,
            Notification.CATEGORY_ERROR,
            Notification.CATEGORY_SERVICE,
        )

        private val personalCategories = setOf(
            Notification.CATEGORY_EMAIL,
            Notification.CATEGORY_CALL,
            Notification.CATEGORY_SOCIAL,
            Notification.CATEGORY_EVENT,
            Notification.CATEGORY_REMINDER,
        )

        /**
         * A template outside this set gets style level 0, and a null template is allowed through.
         */
        private val notificationStyleClasses: Set<String> = setOf(
            "android.app.Notification\$Style",
            "android.app.Notification\$MessagingStyle",
            "android.app.Notification\$BigTextStyle",
            "android.app.Notification\$InboxStyle",
            "android.app.Notification\$BigPictureStyle",
        )

        /**
         * Outside the blocked mode, isDismissible accepts only these categories besides a null
         * category.
         */
        private val quietCategories = setOf(
            Notification.CATEGORY_SOCIAL,
            Notification.CATEGORY_RECOMMENDATION,
            Notification.CATEGORY_PROMO,
        )

        private val specialCodes = setOf(4, 5, 6, 13, 14, 15, 18)
    }

}

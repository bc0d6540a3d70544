/*
 * Builds the community category of the settings list: one parent item holding a screen entry for
 * each social link, plus a share entry. Each entry opens its target when tapped and records that
 * use through the owner's prefs under a fixed name. The Discord entry is added only when the
 * remote config value show_discord_community equals true. The finished category is returned and
 * also registered on the parent.
 */
package app.launcher.model

import common.PreferenceItem
import common.PreferenceList
import common.PreferenceScreen
import dralalio.launcher.R
import dralalio.launcher.core.AppContainer
import dralalio.launcher.util.LinkOpener
import dralalio.launcher.util.ShareHelper

/**
 * Preferences for community links and sharing.
 */
class CommunityPreferences(
    container: AppContainer
) : PreferenceController(container, KEY) {

    override fun buildItem(parent: PreferenceItem.PreferenceItemListener): PreferenceItem {
        val prefItem = PreferenceItem.PreferenceItemListener(parent, key).apply {
            setTitle(R.string.pref_category_community)
            setIcon(R.drawable.ic_group_24dp)
            // The category is created with visibility off, and nothing in this method turns it on.
            setVisible(false)
        }

        // Comparing with == true means that a null or non-Boolean config value leaves the Discord
        // entry out.
        if (getOwner().remoteConfig.getValue("show_discord_community") == true) {
            prefItem.buildItem(PreferenceScreen(KEY_DISCORD).apply {
                setTitle(R.string.pref_discord)
                setSummaryRes(R.string.pref_discord_summary_new)
                setIcon(R.drawable.ic_discord_logo_24dp)
                setOnClickListener(object : PreferenceScreen.ScreenClickListener {
                    override fun onClick(pref: PreferenceScreen, view: PreferenceList.PreferenceViewHolder): Boolean {
                        // Resolves the link string resource and passes the tapped row's view
                        // along.
                        LinkOpener.openLink(context, R.string.discord_link, view.itemView)
                        // The usage name is a literal that is separate from KEY_DISCORD, so
                        // renaming one leaves the other unchanged; the other entries follow the
                        // same pattern.
                        getOwner().prefs.markAsUsed("pref_discord")
                        // Every listener here returns false after handling the tap; what that
                        // means is up to PreferenceScreen.
                        return false
                    }
                })
            })
        }

        prefItem.buildItem(PreferenceScreen(KEY_TWITTER).apply {
            setTitle(R.string.pref_twitter)
            setSummaryRes(R.string.pref_twitter_summary)
            setIcon(R.drawable.ic_twitter_24dp)
            setOnClickListener(object : PreferenceScreen.ScreenClickListener {
                override fun onClick(pref: PreferenceScreen, view: PreferenceList.PreferenceViewHolder): Boolean {
                    LinkOpener.openLink(context, R.string.twitter_link, view.itemView)
                    getOwner().prefs.markAsUsed("pref_twitter")
                    return false
                }
            })
        })

        prefItem.buildItem(PreferenceScreen(KEY_MEDIUM).apply {
            setTitle(R.string.pref_medium)
            setSummaryRes(R.string.pref_medium_summary)
            setIcon(R.drawable.ic_medium_24dp)
            setOnClickListener(object : PreferenceScreen.ScreenClickListener {
                override fun onClick(pref: PreferenceScreen, view: PreferenceList.PreferenceViewHolder): Boolean {
                    // This entry is the only one that resolves its string itself and calls
                    // openUrl, which takes no view.
                    LinkOpener.openUrl(context, context.getString(R.string.medium_link))
                    getOwner().prefs.markAsUsed("pref_medium")
                    return false
                }
            })
        })

        prefItem.buildItem(PreferenceScreen(KEY_TELEGRAM).apply {
            setTitle(R.string.pref_telegram_group)
            setSummaryRes(R.string.pref_telegram_group_summary)
            setIcon(R.drawable.ic_telegram)
            setOnClickListener(object : PreferenceScreen.ScreenClickListener {
                override fun onClick(pref: PreferenceScreen, view: PreferenceList.PreferenceViewHolder): Boolean {
                    LinkOpener.openLink(context, R.string.telegram_discussion_group_link, view.itemView)
                    getOwner().prefs.markAsUsed("pref_telegram")
                    return false
                }
            })
        })

        prefItem.buildItem(PreferenceScreen(KEY_REDDIT).apply {
            setTitle(R.string.pref_reddit)
            setSummaryRes(R.string.pref_reddit_summary)
            setIcon(R.drawable.ic_reddit_24dp)
            setOnClickListener(object : PreferenceScreen.ScreenClickListener {
                override fun onClick(pref: PreferenceScreen, view: PreferenceList.PreferenceViewHolder): Boolean {
                    LinkOpener.openLink(context, R.string.reddit_link, view.itemView)
                    getOwner().prefs.markAsUsed("pref_reddit")
                    return false
                }
            })
        })

        prefItem.buildItem(PreferenceScreen(KEY_SHARE_APP).apply {
            // This is the only entry with no title; its text comes from setSummary with a string
            // that is already resolved.
            setSummary(context.getString(R.string.pref_share))
            setIcon(R.drawable.ic_share_24dp)
            setOnClickListener(object : PreferenceScreen.ScreenClickListener {
                override fun onClick(pref: PreferenceScreen, view: PreferenceList.PreferenceViewHolder): Boolean {
                    ShareHelper.shareApp(context)
                    getOwner().prefs.markAsUsed("pref_share")
                    return false
                }
            })
        })

        // The built item is passed to parent.buildItem before it is returned, so the caller
        // receives an item that is already attached.
        return prefItem.build().also(parent::buildItem)
    }

    /**
     * KEY names this category for PreferenceController, and each child screen gets its own key
     * string.
     */
    companion object {
        private const val KEY = "KEY_SCREEN_COMMUNITY"
        private const val KEY_DISCORD = "KEY_DISCORD"
        private const val KEY_TWITTER = "KEY_TWITTER"
        private const val KEY_MEDIUM = "KEY_MEDIUM"
        private const val KEY_TELEGRAM = "KEY_TELEGRAM"
        private const val KEY_REDDIT = "KEY_REDDIT"
        private const val KEY_SHARE_APP = "KEY_SHARE_APP"
    }
}

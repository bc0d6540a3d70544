package dralalio.launcher.notification

import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState

/**
 * Follows the active media sessions and picks the one to show: the first one playing, else the
 * one already shown while it still exists. [onChange] hears each new pick and each state change
 * of the picked session.
 */
class MediaTracker(
    private val context: Context,
    private val onChange: (MediaInfo?) -> Unit,
) {
    /** A media session as the home screen shows it. */
    class MediaInfo(private val controller: MediaController) {
        fun controller(): MediaController = controller
        fun sessionId(): MediaSession.Token = controller.sessionToken
        fun state(): PlaybackState? = controller.playbackState
        fun metadata(): MediaMetadata? = controller.metadata
        fun packageName(): String = controller.packageName
        fun isPlaying(): Boolean = controller.playbackState?.state == PlaybackState.STATE_PLAYING

        override fun equals(other: Any?) = other is MediaInfo && other.sessionId() == sessionId()
        override fun hashCode() = sessionId().hashCode()
    }

    private var current: MediaInfo? = null

    private val callback = object : MediaController.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackState?) {
            onChange(current)
        }

        override fun onMetadataChanged(metadata: MediaMetadata?) {
            onChange(current)
        }

        override fun onSessionDestroyed() {
            setCurrent(null)
        }
    }

    fun currentMedia(): MediaInfo? = current

    fun setSessions(sessions: List<MediaController>) {
        val infos = sessions.map { MediaInfo(it) }
        val pick = infos.firstOrNull { it.isPlaying() } ?: infos.firstOrNull { it == current }
        setCurrent(pick)
    }

    fun clear() = setCurrent(null)

    private fun setCurrent(info: MediaInfo?) {
        if (info == current) return
        current?.controller()?.unregisterCallback(callback)
        current = info
        info?.controller()?.registerCallback(callback)
        onChange(info)
    }

    override fun toString(): String = "MediaTracker(${context.packageName}, $current)"
}

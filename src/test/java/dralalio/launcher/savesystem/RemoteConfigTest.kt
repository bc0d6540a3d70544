/*
 * Tests remote config read from a JSON file in the Firebase app's files directory. A fetch that
 * changes values notifies listeners once. Refetching the same content, or fetching with the file
 * missing, keeps the last values silently. A changed file replaces all values, so keys it lacks
 * read as null. A new container starts with the last fetched values even after the file is
 * deleted.
 */
package dralalio.launcher.savesystem

import com.google.firebase.FirebaseApp
import dralalio.launcher.freshContainer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    @Test
    fun remoteValuesOnlyAndListenersToldAfterAChangingFetch() {
        val config = freshContainer().remoteConfig
        val file = File(FirebaseApp.getInstance().applicationContext.filesDir, "firebase_remote_config.json")
        file.parentFile!!.mkdirs()
        var told = 0
        config.addListener(object : ConfigListener { override fun onConfigUpdated() { told++ } })
        // This runs up to 40 rounds of a 10 ms sleep plus a looper drain, stopping early once
        // until holds. With the default condition it always runs every round.
        fun settle(until: () -> Boolean = { false }) = repeat(40) { if (!until()) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }

        file.writeText("""{"channel_multiplier": 2, "show_discord_community": true}""")
        config.fetchConfig()
        settle { told == 1 }
        // The integer 2 reads back as Long 2L, the boolean comes back as stored, and an unknown
        // key gives null.
        assertEquals(listOf(1, 2L, true, null), listOf(told, config.getLong("channel_multiplier"),
            config.getValue("show_discord_community"), config.findBoolean("value_centric_descriptions")))
        config.fetchConfig()
        settle()
        file.delete()
        config.fetchConfig()
        settle()
        // Neither the identical refetch nor the fetch with the file deleted notified anyone, and
        // the earlier value survives.
        assertEquals(1, told)
        assertEquals(2L, config.getFlag("channel_multiplier"))
        file.writeText("""{"onboarding_bundle_flags": 8}""")
        config.fetchConfig()
        settle { told == 2 }
        assertEquals(listOf(2, 8L, null), listOf(told.toLong(), config.getLong("onboarding_bundle_flags"), config.getLong("channel_multiplier")))
        assertNull(config.getString("show_discord_community"))
        file.delete()
        // The file is gone, so the value 8 seen by the new container can only come from what the
        // previous fetch kept.
        val again = freshContainer().remoteConfig
        settle()
        assertEquals(8L, again.getLong("onboarding_bundle_flags"))
    }
}

/*
 * Tests how a SesameActionItem opens its shortcut action from the home activity. A call action
 * without the CALL_PHONE permission only requests that permission. Once the permission is granted,
 * it starts its tel intent with new-task and reset-task flags. A message action starts its intent
 * straight away, and an unrecognised category is rejected when the item is built.
 */
package dralalio.launcher.sesame

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import app.launcher.model.BaseItem
import dralalio.launcher.freshContainer
import dralalio.launcher.ui.HomeActivity
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SesameActionItemTest {
    @Test
    fun callActionAsksForCallPermissionFirstOthersStartTheirIntent() {
        val app = RuntimeEnvironment.getApplication()
        val container = freshContainer()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The category doubles as the action's label, and the intent views the given URI.
        fun item(category: String, uri: String) = ShortcutAction(category, category, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            .let { SesameActionItem(container, SesameShortcut("1", "com.contacts", "Ann", listOf(it)), it) }
        // The looper is drained so anything the open call posts has run before the assertions.
        fun open(item: SesameActionItem) = item.onOpen(container, View(activity), BaseItem(container, 0, 0), null).also { ShadowLooper.idleMainLooper() }
        val call = item("call", "tel:123")
        val started = shadowOf(app)

        // With the permission missing, the only started activity is the permission request, and
        // nextStartedActivity is then empty.
        open(call)
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.nextStartedActivity.action)
        assertNull(started.nextStartedActivity)
        open(item("message", "sms:123"))
        assertEquals("sms:123", started.nextStartedActivity.dataString)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // After the grant, the same call action starts its own intent directly.
        open(call)
        started.nextStartedActivity.run {
            assertEquals("tel:123", dataString)
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, flags)
        }
        // The category "open" is rejected with IllegalArgumentException when the item is
        // constructed, before any open.
        assertThrows(IllegalArgumentException::class.java) { item("open", "a:b") }
    }
}

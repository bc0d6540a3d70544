/*
 * Exercises many small helpers one assertion at a time: JSON serializers, HTTP header and
 * request-line handling, log-level mapping, label and date formatting, billing and intent
 * utilities, notification actions, retry helpers, and a content-image loader. Each test builds its
 * inputs in place from the Robolectric application and checks the returned values. Sides effects
 * are checked through shadows: recorded started activities, the clipboard, the latest toast, and a
 * registered content stream.
 */
package app.launcher.model

import android.app.*
import android.appwidget.AppWidgetProviderInfo
import android.content.*
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.location.Address
import android.net.Uri
import android.os.DeadObjectException
import android.provider.Settings
import android.util.Log
import androidx.core.app.RemoteActionCompat
import androidx.core.graphics.drawable.*
import com.android.billingclient.api.*
import dralalio.launcher.R
import dralalio.launcher.freshContainer
import dralalio.launcher.notification.*
import dralalio.launcher.util.*
import java.io.*
import java.net.Proxy
import java.util.*
import java.util.logging.*
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun serializersAndHttpPieces() {
        val floats = floatArrayOf(1.5f, -2f)
        // A whole float such as -2f is written as "-2.0".
        assertEquals("[1.5,-2.0]", Json.encodeToString(FloatArraySerializer, floats))
        assertArrayEquals(floats, Json.decodeFromString(FloatArraySerializer, "[1.5,-2.0]"), 0f)
        assertEquals((-7).toByte(), Json.decodeFromString(ByteSerializer, Json.encodeToString(ByteSerializer, -7)))
        val obj = buildJsonObject { put("a", 1); putJsonArray("b") { add("x") } }
        assertEquals("""{"a":1,"b":["x"]}""", Json.encodeToString(JsonObjectSerializer, obj))
        assertEquals(obj, Json.decodeFromString(JsonObjectSerializer, """{"a":1,"b":["x"]}"""))

        // The second header has padding around its value, and a body follows the blank line.
        val source = Buffer().writeUtf8("Host: h\r\nX-A:  1 \r\n\r\nbody")
        val headers = LineReader(source).readHeaders()
        // Lookup by "host" finds "Host", so names match regardless of case. The value "  1 " comes
        // back trimmed to "1".
        assertEquals(listOf("h", "1"), listOf(headers["host"], headers["X-A"]))
        // Reading stops at the blank line and leaves the body unread in the source.
        assertEquals("body", source.readUtf8())
        val big = "x".repeat(140_000)
        // Two header lines of 140,000 characters each end in EOFException instead of being
        // returned.
        assertThrows(EOFException::class.java) { LineReader(Buffer().writeUtf8("A: $big\nB: $big\n\n")).readHeaders() }

        fun line(url: String, proxy: Proxy.Type) = RequestLineFormatter.formatRequestLine(HttpRequestInfo("GET", url), proxy)
        // For a direct connection, only the path and query go on the request line.
        assertEquals("GET /a?b=1 HTTP/1.1", line("http://h.com/a?b=1", Proxy.Type.DIRECT))
        assertEquals("GET http://h.com/a?b=1 HTTP/1.1", line("http://h.com/a?b=1", Proxy.Type.HTTP))
        // Only plain http through an HTTP proxy uses the absolute URL. An https URL keeps the path
        // form even with an HTTP proxy.
        assertEquals("GET /a?b=1 HTTP/1.1", line("https://h.com/a?b=1", Proxy.Type.HTTP))
        assertEquals("GET / HTTP/1.1", line("http://h.com", Proxy.Type.DIRECT))
        // An empty path becomes "/", and a trailing "?" with no query is kept.
        assertEquals("GET /a? HTTP/1.1", line("http://h.com/a?", Proxy.Type.DIRECT))
        assertNull(NullRequestResolver().resolve(HttpRequest("GET", "http://h", Headers.Builder().build()), HttpConfig()))

        val target = Buffer()
        var counted = 0L
        val sink = object : ForwardingSink(target) {
            override fun write(source: Buffer, byteCount: Long) { counted += byteCount; super.write(source, byteCount) }
        }
        // Only 3 of the 5 buffered bytes are forwarded, so the target gets "hel" and the counter
        // sees 3.
        sink.write(Buffer().writeUtf8("hello"), 3)
        sink.flush()
        assertEquals("hel" to 3L, target.readUtf8() to counted)
        // The forwarding sink exposes the delegate's own timeout object, not a copy.
        assertTrue(sink.timeout() === target.timeout())
    }

    @Test
    fun formattingAndAppUtils() {
        assertEquals(listOf(Log.WARN, Log.WARN, Log.INFO, Log.DEBUG),
            listOf(Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG).map { levelOf(LogRecord(it, "")) })
        // An empty author prints as "unknown". 90,000,000 ms is 25 hours after the epoch, so the
        // time part reads day 02 at 01:00 GMT.
        assertEquals("unknown--70.01.02-01:00-GMT", Stamped.formatLabel(object : Stamped {
            override val timestamp = 90_000_000L
            override val author = ""
            override val subject = ""
            override val body = ""
            override val label = ""
            override val isPinned = false
        }))
        assertEquals("Subscription renewal automatic · Subscription cancel", formatString(app, R.string.concatenation_dot,
            R.string.sub_button_renewal_automatic, R.string.sub_button_cancel))

        val day = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { set(2000, 0, 1, 15, 30, 45) }
        // 2451545 is the Julian day number of the calendar day set above.
        assertEquals(2451545, AppUtils.toJulianDay(day))
        AppUtils.clearTimeOfDay(day)
        // Clearing the time of day drops the 15:30:45 part, leaving that day's UTC midnight in
        // milliseconds.
        assertEquals(946684800000L, day.timeInMillis)
        // A sub-locality wins over the admin area. With neither set, the first address line is
        // used.
        assertEquals("Soho", AppUtils.getLocationName(Address(Locale.US).apply { subLocality = "Soho"; adminArea = "NY" }))
        assertEquals("1 Main St", AppUtils.getLocationName(Address(Locale.US).apply { setAddressLine(0, "1 Main St") }))
        // The hide-from-picker bit is found even when other feature bits are set, and a default
        // info with no bits is not hidden.
        assertTrue(AppUtils.isHiddenFromPicker(AppWidgetProviderInfo().apply {
            widgetFeatures = AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER or AppWidgetProviderInfo.WIDGET_FEATURE_RECONFIGURABLE }))
        assertFalse(AppUtils.isHiddenFromPicker(AppWidgetProviderInfo()))
        assertEquals("Billing code 3: gone", AppUtils.describeBillingResult(BillingResult.newBuilder().setResponseCode(3).setDebugMessage("gone").build()))
        assertEquals(listOf("com.a/.Main"), AppUtils.getComponentNames(listOf(Item(freshContainer(), ItemRecord(1, "com.a/.Main", "A")))))
        val purchase = Purchase("""{"orderId":"o1","purchaseToken":"abcdefghijklm","productId":"pro","purchaseTime":5,"purchaseState":1}""", "s")
        // The 13-character token is cut to its first 10 characters plus an ellipsis.
        assertTrue(AppUtils.purchaseToString(purchase).startsWith("Purchase(purchaseToken='abcdefghij…', sku='pro', purchaseTime=5, orderId='o1'"))
        // Passing false gives exactly NEW_TASK and CLEAR_TASK. The default call also adds
        // TASK_ON_HOME.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, AppUtils.addTaskFlags(Intent(), false).flags)
        assertTrue(AppUtils.addTaskFlags(Intent()).flags and Intent.FLAG_ACTIVITY_TASK_ON_HOME != 0)
        val args = AppUtils.putFragmentArgs(Intent(), "key")
        // The key is stored twice: once as a top-level extra and once inside the fragment-args
        // bundle.
        assertEquals("key" to "key", args.getStringExtra(":settings:fragment_args_key") to
            args.getBundleExtra(":settings:show_fragment_args")!!.getString(":settings:fragment_args_key"))

        val pending = PendingIntent.getBroadcast(app, 0, Intent("a"), PendingIntent.FLAG_IMMUTABLE)
        val action = Notification.Action.Builder(Icon.createWithResource(app, android.R.drawable.ic_menu_send), "Send", pending).build()
        // An Action converts with its title, icon and pending intent, and keeps a reference to the
        // Action itself.
        NotificationAction.fromAction(action, app).run { assertTrue(title == "Send" && icon != null && intent === pending && this.action === action) }
        NotificationAction.fromRemoteAction(RemoteActionCompat(IconCompat.createWithResource(app, android.R.drawable.ic_menu_send), "Go", "d", pending), app)
            .run { assertTrue(title == "Go" && icon != null && this.action == null) }
        // An action with a null title yields null, not an entry.
        assertNull(NotificationAction.fromActionWithTitle(Notification.Action.Builder(null, null, pending).build()))
    }

    @Test
    fun launcherUtil() = with(LauncherUtil) {
        // A negative n maps to -n-1 (-1 to 0, -4 to 3), and non-negative values pass through
        // unchanged.
        assertEquals(listOf(0, 3, 5), listOf(-1, -4, 5).map { mirrorNegative(it) })
        // Items of the second sorted list are removed where present (3 and 7), and 4, which is
        // absent, is ignored.
        assertEquals(listOf(1, 5), mutableListOf(1, 3, 5, 7).apply { removeSortedItems(listOf(3, 4, 7), naturalOrder()) })
        var attempts = 0
        runBlocking {
            // The retry predicate accepts IOException, so all 3 attempts run and the result is
            // null.
            assertNull(retryExponentialBackoff(3, 1, 2, { it is IOException }) { attempts++; throw IOException() })
            assertEquals(3, attempts)
            // A predicate that rejects the error stops after one attempt, taking the count from 3
            // to 4.
            assertNull(retryExponentialBackoff(3, 1, 2, { false }) { attempts++; throw IOException() })
            assertEquals(4, attempts)
            // The block gets the attempt index; attempt 0 fails and attempt 1 returns "ok".
            assertEquals("ok", retryExponentialBackoff(3, 1, 2, { true }) { if (it == 0) throw IOException() else "ok" })
            // BRException on indices 0 and 1 is retried, so three calls run and the count goes
            // from 4 to 7.
            retryBillingOperation(5, 1, 2) { attempts++; if (it < 2) throw BRException() }
            assertEquals(7, attempts)
        }
        // An IllegalStateException is not swallowed; it reaches the caller.
        assertThrows(IllegalStateException::class.java) { runBlocking { retryBillingOperation(3, 1) { throw IllegalStateException() } } }

        val main = Intent.makeMainActivity(ComponentName("p", "p.A"))
        assertTrue(isPlainLauncherIntent(main))
        // Any extra or any data URI stops a main-activity intent from counting as a plain launcher
        // intent.
        assertFalse(isPlainLauncherIntent(Intent(main).putExtra("x", 1)) || isPlainLauncherIntent(Intent(main).setData(Uri.parse("a:b"))))
        assertThrows(EntityException::class.java) { requireValidSerial(-1) }
        assertEquals(7L, requireValidSerial(7))
        // A DeadObjectException wrapped as the cause is recognised as a binder failure.
        assertTrue(isBinderFailure(RuntimeException(DeadObjectException())))
        assertFalse(isBinderFailure(DeadObjectException()))

        val key = "enabled_notification_listeners"
        assertFalse(isComponentListedInSecureSetting(app, NotificationListener::class.java, key))
        // The setting holds colon-separated flattened components. The listener is found after an
        // unrelated "x/y" entry.
        Settings.Secure.putString(app.contentResolver, key, "x/y:" + NotificationListener.componentName(app).flattenToShortString())
        assertTrue(isComponentListedInSecureSetting(app, NotificationListener::class.java, key))

        copyToClipboard(app, "abc")
        assertEquals("abc", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // Copying also shows the confirmation toast.
        assertEquals(app.getString(R.string.dialog_debug_copied_text_confirmation), ShadowToast.getTextOfLatestToast())

        val started = shadowOf(app)
        app.startHomeWithFade()
        started.nextStartedActivity.run { assertTrue(hasCategory(Intent.CATEGORY_HOME) && `package` == app.packageName) }
        app.openHomeSettings(null)
        assertEquals(Settings.ACTION_HOME_SETTINGS, started.nextStartedActivity.action)
        // With activity checking on, starting an intent that no activity resolves throws in
        // Robolectric. The next call must fall back to a HOME intent.
        started.checkActivities(true)
        app.openHomeSettings(null)
        assertTrue(started.nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bitmapLoaderScalesContentImage() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val uri = Uri.parse("content://images/1")
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png) }
        val drawable = BitmapLoader.loadDrawable(uri, app) as RoundedBitmapDrawable
        // The 1200x900 image is halved to 600x450, keeping its 4:3 ratio.
        assertEquals(600 to 450, drawable.bitmap!!.width to drawable.bitmap!!.height)
        assertEquals(app.resources.getDimension(R.dimen.corner_radius_small), drawable.cornerRadius, 0f)
    }
}

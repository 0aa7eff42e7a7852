/*
 * Checks which notifications posted to the listener service end up in the notification list that
 * MyAccesibilityService holds for the island. Before each test the service's shared state is set
 * up from the application, its list is emptied, the island is switched on and a listener service
 * is built. Each test builds messages with message(), hands them to the listener through post(),
 * which then waits a fixed time for the background processing, and reads the list through island.
 * The cases cover the stored title, text and actions, the island switched off, a repeated message,
 * and several messages in a WhatsApp group.
 */
package com.zentenix.notchscreenviex.notify

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Notifications the listener service receives and what of them reaches the island's list. */
@RunWith(RobolectricTestRunner::class)
class NotificationToIslandTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var listener: FloatingNotifService
    private var id = 0

    @Before
    fun bindListener() {
        MyAccesibilityService.initialize(app)
        MyAccesibilityService.updateNotificationList(null)
        AppPreferences.setIslandEnabled(app, true)
        listener = Robolectric.buildService(FloatingNotifService::class.java).create().get()
    }

    /**
     * With a fixed default time, two messages built with the same arguments differ only in their
     * id; the time also becomes the post time.
     */
    private fun message(pkg: String, title: String, text: String, `when`: Long = 1_700_000_000_000L): StatusBarNotification {
        // Both actions share one intent, since only their titles are checked.
        val reply = PendingIntent.getActivity(app, 0, Intent("reply"), PendingIntent.FLAG_IMMUTABLE)
        val notification = Notification.Builder(app, "messages")
            .setSmallIcon(Icon.createWithBitmap(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)))
            .setContentTitle(title)
            .setContentText(text)
            .setWhen(`when`)
            .setCategory(Notification.CATEGORY_MESSAGE)
            .addAction(Notification.Action.Builder(null as Icon?, "Reply", reply).build())
            .addAction(Notification.Action.Builder(null as Icon?, "Mark as read", reply).build())
            .build()
        // Ids count up per message, so the two identical posts in
        // theSameMessagePostedAgainIsShownOnce get different keys and agree only in package,
        // title, text and time.
        id++
        return StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, notification, Process.myUserHandle(), null, `when`)
    }

    /** Posts as the system does and waits for the listener's background processing. */
    private fun post(sbn: StatusBarNotification) {
        listener.onNotificationPosted(sbn, null)
        // A fixed wait with no condition: 20 × 30 ms is 600 ms of real time and 20 × 100 ms is 2 s
        // on the looper, so a test that expects nothing to arrive waits just as long.
        repeat(20) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /**
     * Read afresh on every access; a null list counts as empty.
     */
    private val island: List<NotificationData> get() = MyAccesibilityService.notificationList.orEmpty()

    @Test
    fun aPostedMessageReachesTheIslandWithItsTextAndActions() {
        post(message("org.example.chat", "Alice", "Lunch at noon?"))

        // single fails if the list has no entry or more than one.
        val shown = island.single()
        assertEquals("Alice", shown.title)
        assertEquals("Lunch at noon?", shown.text?.trim())
        assertEquals("org.example.chat", shown.pkgname)
        // The actions are read from the stored StatusBarNotification, in the order they were
        // added.
        assertEquals(listOf("Reply", "Mark as read"), shown.statusBarNotification!!.notification.actions.map { it.title.toString() })
    }

    @Test
    fun withTheIslandOffNothingReachesIt() {
        // Overrides the switch that the setup turned on.
        AppPreferences.setIslandEnabled(app, false)
        post(message("org.example.chat", "Alice", "Lunch at noon?"))
        assertEquals(0, island.size)
    }

    @Test
    fun theSameMessagePostedAgainIsShownOnce() {
        post(message("org.example.chat", "Bob", "See you"))
        post(message("org.example.chat", "Bob", "See you"))
        post(message("org.example.chat", "Bob", "Running late", `when` = 1_700_000_060_000L))
        // The later message, sent 60 s afterwards, comes first: the list puts the newest message
        // first.
        assertEquals(listOf("Running late", "See you"), island.map { it.text?.trim() })
    }

    @Test
    fun eachMessageFromOneSenderInAWhatsAppGroupReachesTheIsland() {
        fun group(text: String, `when`: Long) = message("com.whatsapp", "Team", text, `when`).also {
            // The group flag goes into the built notification's extras.
            it.notification.extras.putBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION, true)
        }
        post(group("Bob: hi", 1_700_000_000_000L))
        post(group("Bob: running late", 1_700_000_060_000L))
        // Both messages share the title Team and differ only in text, and both are kept, with the
        // newer one first.
        assertEquals(2, island.size)
        assertEquals("Bob: running late", island.first().text?.trim())
    }
}

/*
 * Tests what the action buttons on the island's notification pager show for a posted message and
 * what a click on them does. Before each test the notification list is emptied, the island is
 * connected with notification access, and a listener service is built. Each test posts through the
 * listener's onNotificationPosted, waits in real time and on the main looper until the buttons
 * update, then clicks them and checks the clipboard or the broadcasts sent. The list on
 * MyAccesibilityService and the views on NotchLayoutHolder are static, so they carry over between
 * tests.
 */
package com.zentenix.notchscreenviex.notify

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.TextView
import app.notch2.NotchLayoutHolder
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.awaitNotificationProcessor
import com.zentenix.notchscreenviex.service.connectIsland
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/** The action buttons the island's notification pager shows for a posted notification, and what they do. */
@RunWith(RobolectricTestRunner::class)
class NotificationActionsTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var island: ServiceController<MyAccesibilityService>
    private lateinit var listener: FloatingNotifService

    @Before
    fun connect() {
        // Empties the list kept statically on MyAccesibilityService, so no page from an earlier
        // test reaches this one's pager.
        MyAccesibilityService.updateNotificationList(null)
        // With the notification access that the listener needs.
        island = connectIsland(notificationAccess = true)
        listener = Robolectric.buildService(FloatingNotifService::class.java).create().get()
        // Posting starts only once the pager view exists and is attached to a window.
        until { NotchLayoutHolder.pagerView?.isAttachedToWindow == true }
    }

    @After
    fun disconnect() {
        // Lets the processing this test started finish before the island is destroyed.
        awaitNotificationProcessor()
        island.destroy()
    }

    /**
     * One step of waiting: 20 ms of real sleep for the background threads, then the paused main
     * looper is moved 200 ms ahead and runs what falls due.
     */
    private fun pump() {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    // The listener's processing runs on background threads, so this waits in real time too (up to 6 s).
    private fun until(condition: () -> Boolean) {
        // 300 steps make about 6 s of real time and 60 s on the looper's clock; if the condition
        // still fails after them, the assertion reports "timed out".
        repeat(300) { if (condition()) return; pump() }
        assertTrue("timed out", condition())
    }

    /**
     * By default a post waits for the first button to show; a post whose page has no buttons
     * passes its own condition.
     */
    private fun post(text: String, vararg actions: Notification.Action, shown: () -> Boolean = { button(0).visibility == View.VISIBLE }) {
        val builder = Notification.Builder(app, "messages")
            .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
            .setContentTitle("Alice")
            .setContentText(text)
            .setCategory(Notification.CATEGORY_MESSAGE)
        actions.forEach { builder.addAction(it) }
        // Every post has package org.example.chat and id 1, yet the second test still expects two
        // pages after two posts.
        listener.onNotificationPosted(StatusBarNotification("org.example.chat", "org.example.chat", 1, null,
            Process.myUid(), 0, builder.build(), Process.myUserHandle(), null, System.currentTimeMillis()), null)
        until(shown)
    }

    /**
     * Buttons are read from contactList by position, with index 0 the first one.
     */
    private fun button(index: Int) = NotchLayoutHolder.contactList[index] as TextView

    @Test
    fun anOtpMessageShowsCopyAndTheButtonPutsTheCodeOnTheClipboard() {
        post("Your login code is 482913")

        // The six-digit code is taken from the text and shown quoted on the only button; the
        // second stays gone.
        assertEquals("Copy \"482913\"", button(0).text.toString())
        assertEquals(View.GONE, button(1).visibility)
        button(0).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("482913", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aPageWithoutActionsShowsNoneOfThePreviousPagesButtons() {
        // An immutable intent is enough for an action with no remote input.
        val intent = PendingIntent.getBroadcast(app, 0, Intent("read"), PendingIntent.FLAG_IMMUTABLE)
        post("Lunch at noon?", Notification.Action.Builder(null as Icon?, "Mark as read", intent).build())
        assertEquals("Mark as read", button(0).text.toString())

        // The second page waits for two pages and for button 0 to be gone, so Mark as read does
        // not carry over from the first page.
        post("See you there") { NotchLayoutHolder.pagerView!!.adapter!!.itemCount == 2 && button(0).visibility == View.GONE }
    }

    @Test
    fun replyOpensTheReplyFieldAndSendsTheTypedTextThroughTheRemoteInput() {
        // The intent must be mutable so that the typed reply can be filled into it as a remote
        // input result.
        val intent = PendingIntent.getBroadcast(app, 0, Intent("reply"), PendingIntent.FLAG_MUTABLE)
        val reply = Notification.Action.Builder(null as Icon?, "Reply", intent)
            .addRemoteInput(RemoteInput.Builder("text").build()).build()
        post("Lunch at noon?", reply)

        assertEquals("Reply", button(0).text.toString())
        button(0).performClick()
        // The click swaps the buttons row for the reply row.
        assertEquals(View.VISIBLE, NotchLayoutHolder.leftRelativeLayout!!.visibility)
        assertEquals(View.GONE, NotchLayoutHolder.notifBottomLayout!!.visibility)
        NotchLayoutHolder.promptInput!!.setText("On my way")
        // A click on bigWeatherIconLayout sends the typed text.
        NotchLayoutHolder.bigWeatherIconLayout!!.performClick()

        // single fails unless exactly one broadcast carries the reply action; its results are read
        // under "text", the remote input's key.
        val sent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.single { it.action == "reply" }
        assertEquals("On my way", RemoteInput.getResultsFromIntent(sent)!!.getCharSequence("text").toString())
        // Sent, the reply row gives way to the buttons row again.
        assertEquals(View.GONE, NotchLayoutHolder.leftRelativeLayout!!.visibility)
        assertEquals(View.VISIBLE, NotchLayoutHolder.notifBottomLayout!!.visibility)
    }
}

package com.zentenix.notchscreenviex.notify

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.os.Process
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.notch2.NotchLayoutHolder
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.DisplayActivity
import com.zentenix.notchscreenviex.activity.assertShows
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.awaitNotificationProcessor
import com.zentenix.notchscreenviex.service.connectIsland
import com.zentenix.notchscreenviex.service.pump
import com.zentenix.notchscreenviex.service.tapIsland
import com.zentenix.notchscreenviex.service.until
import com.zentenix.notchscreenviex.utils.NotchPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ServiceController

/** Posted notifications open the island's pager panel, one page each, and leave it again. */
@RunWith(RobolectricTestRunner::class)
class NotificationPagerTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var island: ServiceController<MyAccesibilityService>
    private lateinit var listener: FloatingNotifService
    private var id = 0

    @Before
    fun connect() {
        MyAccesibilityService.updateNotificationList(null)
        island = connectIsland(notificationAccess = true)
        listener = Robolectric.buildService(FloatingNotifService::class.java).create().get()
    }

    @After
    fun disconnect() {
        awaitNotificationProcessor()
        island.destroy()
    }

    private fun post(pkg: String, title: String, text: String, vararg actions: Notification.Action): StatusBarNotification {
        val open = PendingIntent.getBroadcast(app, id, Intent("open.$pkg"), PendingIntent.FLAG_IMMUTABLE)
        val notification = Notification.Builder(app, "messages").setActions(*actions)
            .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(open)
            .setCategory(Notification.CATEGORY_MESSAGE)
            .build()
        val sbn = StatusBarNotification(pkg, pkg, ++id, null, Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis())
        listener.onNotificationPosted(sbn, null)
        return sbn
    }

    private val panel get() = NotchLayoutHolder.quickResponseLayout!!
    private val pager get() = NotchLayoutHolder.pagerView!!
    private val pages get() = pager.getChildAt(0) as RecyclerView

    /** A finger drags across the pager from right to left: the next, older page. */
    private fun swipeToTheOlderPage() {
        val t = SystemClock.uptimeMillis()
        val (y, step) = pager.height / 2f to pager.width / 12f
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 11 * step, y, 0))
        for (i in 1..10) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, MotionEvent.ACTION_MOVE, (11 - i) * step, y, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, step, y, 0))
        pump(3)
    }

    /** The title and text of each page the pager has laid out, in page order. */
    private fun pageTexts(): List<String> = (0 until pages.adapter!!.itemCount).mapNotNull { i ->
        pages.findViewHolderForAdapterPosition(i)?.itemView?.let {
            "${it.findViewById<TextView>(R.id.tv_notif_title).text}: ${it.findViewById<TextView>(R.id.tv_notif_text).text.trim()}"
        }
    }

    /** The panel drawn with its pages. */
    private fun drawnPanel(): Bitmap = NotchLayoutHolder.notchView!!.let { view ->
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /** The colours at the middle of the panel's four edges, drawn with its pages. */
    private fun panelEdges(): Set<Int> {
        val bitmap = drawnPanel()
        val (w, h) = bitmap.width to bitmap.height
        return setOf(bitmap.getPixel(w / 2, 0), bitmap.getPixel(w / 2, h - 1), bitmap.getPixel(0, h / 2), bitmap.getPixel(w - 1, h / 2))
    }

    /** The pixels of [colour] that the drawn panel shows within [view]'s bounds. */
    private fun pixelsWithin(view: View, colour: Int): Int {
        val bounds = Rect().also { view.getDrawingRect(it); (NotchLayoutHolder.notchView as ViewGroup).offsetDescendantRectToMyCoords(view, it) }
        val bitmap = drawnPanel()
        return (bounds.left until bounds.right).sumOf { x -> (bounds.top until bounds.bottom).count { y -> bitmap.getPixel(x, y) == colour } }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun messagesFromTwoAppsOpenThePagerAndATapOpensTheNotification() {
        // The Notch look's expanded notch border, switched on in its colour.
        AppPreferences.saveString(app, "notchExpandedBorderColorKey", "#FF00C853")
        Robolectric.buildActivity(DisplayActivity::class.java).setup().get().findViewById<View>(R.id.imgSwitchBigNotchBorder).performClick()
        assertEquals(View.GONE, panel.visibility)
        post("org.example.chat", "Alice", "Lunch at noon?")
        until { panel.visibility == View.VISIBLE && pages.adapter!!.itemCount == 1 }
        // The opened notification is outlined all round in the border colour.
        until { panelEdges() == setOf(0xFF00C853.toInt()) }
        // Its app name, title and text show inside the border, on none of it.
        val page = pages.findViewHolderForAdapterPosition(0)!!.itemView
        for (id in listOf(R.id.tv_notif_app_name, R.id.tv_notif_title, R.id.tv_notif_text)) {
            assertShows(page.findViewById(id))
            assertEquals(0, pixelsWithin(page.findViewById(id), 0xFF00C853.toInt()))
        }
        post("org.example.mail", "Bob", "Report attached")
        until { pages.adapter!!.itemCount == 2 && pageTexts().firstOrNull() == "Bob: Report attached" }

        assertEquals(View.VISIBLE, panel.visibility)
        assertTrue(panel.isShown)
        pages.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        until { shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any { it.action == "open.org.example.mail" } }

        // Swiped on to Alice's older page and closed, the panel opens for the next message on its page.
        swipeToTheOlderPage()
        until { pager.currentItem == 1 }
        panel.findViewById<View>(R.id.notifPanelClose).performClick()
        until { panel.visibility == View.GONE }
        post("org.example.chat", "Carol", "On my way")
        until { panel.isShown && pages.adapter!!.itemCount == 3 && pager.currentItem == 0 }
        until { pages.findViewHolderForAdapterPosition(0)?.itemView?.let { it.isShown && it.findViewById<TextView>(R.id.tv_notif_title).text == "Carol" } == true }
    }

    @Test
    fun aPostedMessagesPopUpClosesAfterThePopUpDuration() {
        val posted = SystemClock.uptimeMillis()
        post("org.example.chat", "Alice", "Lunch at noon?")
        until { panel.isShown }
        // It closes after the pop-up duration by the island's clock, as the other pop-ups do.
        until { !panel.isShown }
        assertTrue(SystemClock.uptimeMillis() - posted >= NotchPreferences.getExpandedPopupDuration(app))
    }

    @Test
    fun aBlockedAppsNotificationDoesNotReachThePager() {
        // As the blocked-apps screen stores a switched-off app.
        AppPreferences.saveBoolean(app, "org.example.spam", false)
        post("org.example.spam", "Win", "A prize awaits")
        pump(20)
        assertEquals(View.GONE, panel.visibility)
        assertEquals(0, MyAccesibilityService.notificationList.orEmpty().size)
    }

    @Test
    fun aRemovedNotificationLeavesThePagerAndClearAllClosesIt() {
        val first = post("org.example.chat", "Alice", "Lunch at noon?")
        until { pages.adapter!!.itemCount == 1 }
        post("org.example.mail", "Bob", "Report attached")
        until { pages.adapter!!.itemCount == 2 }

        listener.onNotificationRemoved(first)
        until { pages.adapter!!.itemCount == 1 }
        assertEquals(listOf("Bob"), MyAccesibilityService.notificationList!!.map { it.title })
        assertEquals(View.VISIBLE, panel.visibility)

        panel.findViewById<View>(R.id.layoutMultiNotifClearAll).performClick()
        until { panel.visibility == View.GONE }
        assertEquals(0, MyAccesibilityService.notificationList.orEmpty().size)
        // With the tap actions split, the island's right half then opens no panel: the small island stays.
        NotchPreferences.setQuickAndNotificationPartitionEnabled(app, true)
        tapIsland(right = true)
        assertFalse(panel.isShown)
        assertTrue(MyAccesibilityService.holder.getMainView()!!.isShown)
    }

    /** With the tap actions split, a tap on the island's right half opens the message panel. */
    private fun openPanelFromTheIsland() {
        NotchPreferences.setQuickAndNotificationPartitionEnabled(app, true)
        tapIsland(right = true)
        until { panel.isShown }
        pump(5)
    }

    /** The pager's page count, the titles it lays out and the shown action buttons' words. */
    private fun panelContent(): Triple<Int, List<String>, List<String>> {
        val buttons = listOf(R.id.notifActionButton1, R.id.notifActionButton2).map { panel.findViewById<TextView>(it) }
        return Triple(pages.adapter!!.itemCount, pageTexts().map { it.substringBefore(':') }, buttons.filter { it.isShown }.map { it.text.toString() })
    }

    /** Two messages arrive, their pop-up runs its course, and a tap on the island opens the panel on the newer one. */
    private fun openOnTheNewerOf(vararg newer: Notification.Action, text: String): StatusBarNotification {
        post("org.example.chat", "Alice", "Lunch at noon?")
        until { pages.adapter!!.itemCount == 1 }
        val posted = post("org.example.mail", "Bob", text, *newer)
        until { pages.adapter!!.itemCount == 2 && !panel.isShown }
        openPanelFromTheIsland()
        return posted
    }

    @Test
    fun aMessageAnsweredWithSendLeavesThePanel() {
        val reply = PendingIntent.getBroadcast(app, 0, Intent("reply"), PendingIntent.FLAG_MUTABLE)
        val archive = PendingIntent.getBroadcast(app, 1, Intent("archive"), PendingIntent.FLAG_IMMUTABLE)
        openOnTheNewerOf(Notification.Action.Builder(null as Icon?, "Reply", reply).addRemoteInput(RemoteInput.Builder("text").build()).build(),
            Notification.Action.Builder(null as Icon?, "Archive", archive).build(), text = "Report attached")
        assertEquals(Triple(2, listOf("Bob"), listOf("Reply", "Archive")), panelContent())
        panel.findViewById<View>(R.id.notifActionButton1).performClick()
        pump(2)
        panel.findViewById<EditText>(R.id.etMultiNotifReply).setText("Thanks")
        panel.findViewById<View>(R.id.imgMultiNotifButtonSendReply).performClick()
        until { !panel.isShown && shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any { it.action == "reply" } }
        openPanelFromTheIsland()
        assertEquals(Triple(1, listOf("Alice"), emptyList<String>()), panelContent())
    }

    @Test
    fun aCopiedCodeLeavesThePanel() {
        val code = openOnTheNewerOf(text = "Your code is 482913")
        assertEquals(Triple(2, listOf("Bob"), listOf("Copy \"482913\"")), panelContent())
        panel.findViewById<View>(R.id.notifActionButton1).performClick()
        until { !panel.isShown }
        listener.onNotificationRemoved(code) // Android reports the cancelled notification
        openPanelFromTheIsland()
        assertEquals(Triple(1, listOf("Alice"), emptyList<String>()), panelContent())
    }

    /** A message with a Reply action: its button reads white on the panel, and a tap opens the reply row with its hint and send button. */
    @Test
    fun theReplyButtonOpensAReplyRowThatShows() {
        val intent = PendingIntent.getBroadcast(app, 0, Intent("reply"), PendingIntent.FLAG_MUTABLE)
        post("org.example.chat", "Alice", "Lunch at noon?", Notification.Action.Builder(null as Icon?, "Reply", intent)
            .addRemoteInput(RemoteInput.Builder("text").build()).build())
        val button = panel.findViewById<TextView>(R.id.notifActionButton1)
        until { button.isShown && button.height > 0 }
        assertEquals("Reply" to Color.WHITE, button.text.toString() to button.currentTextColor)
        button.performClick()
        pump(2)
        val reply = panel.findViewById<EditText>(R.id.etMultiNotifReply)
        val send = panel.findViewById<View>(R.id.imgMultiNotifButtonSendReply)
        assertTrue(reply.isShown && send.isShown)
        assertEquals("Reply" to Color.WHITE, reply.hint.toString() to reply.currentTextColor)
        assertTrue(send.width > 0 && send.height > 0)
        // It stays open while the user writes, past the pop-up duration, through a message from another
        // app that waits in the pager: the page and the panel stay until the row closes.
        post("org.example.mail", "Bob", "Report attached")
        until { pages.adapter!!.itemCount == 2 }
        pump(20)
        assertTrue(reply.isShown)
        assertEquals("Alice", pages.findViewHolderForAdapterPosition(pager.currentItem)!!.itemView.findViewById<TextView>(R.id.tv_notif_title).text.toString())
        // Closed, the row gives the panel back its pop-up duration.
        panel.findViewById<View>(R.id.notifReplyClose).performClick()
        until { !panel.isShown }
    }
}

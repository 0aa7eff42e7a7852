package com.zentenix.notchscreenviex.notify

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.startup.InitializationProvider
import app.callnotify.CallNotificationHandler
import app.callstate.TelegramCallHandler
import app.model.CallState
import app.model.MessagingApp
import app.notch2.NotchLayoutHolder
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.assertShowApart
import com.zentenix.notchscreenviex.activity.assertShows
import com.zentenix.notchscreenviex.activity.textOn
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.connectIsland
import com.zentenix.notchscreenviex.service.tapIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.until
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

/** A messaging app's call notification drives the island's call through incoming, ongoing and ended. */
@RunWith(RobolectricTestRunner::class)
class MessagingCallTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var island: ServiceController<MyAccesibilityService>
    private lateinit var listener: FloatingNotifService

    @Before
    fun connect() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zentenix.notchscreenviex.androidx-startup")
        MyAppIsland.onAppLaunched(app) // the launch starts the free trial
        // With the notification access that the listener needs.
        island = connectIsland(notificationAccess = true)
        // Some app's window is in front.
        shadowOf(island.get()).setRootInActiveWindow(AccessibilityNodeInfo())
        listener = Robolectric.buildService(FloatingNotifService::class.java).create().get()
        settle()
    }

    @After
    fun disconnect() {
        island.destroy()
    }

    private fun settle() = repeat(25) {
        Thread.sleep(30)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    private fun telegramCall(vararg actions: String, pkg: String = "org.telegram.messenger"): StatusBarNotification {
        // Telegram posts its calls on its "Other3" channel, which the notification pager leaves out.
        val builder = Notification.Builder(app, "Other3")
            .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
            .setContentTitle("Telegram call")
            .setContentText("Alice") // Telegram names the caller in the text
            .setCategory(Notification.CATEGORY_CALL)
        actions.forEach {
            val tap = PendingIntent.getBroadcast(app, 0, Intent(it), PendingIntent.FLAG_IMMUTABLE)
            builder.addAction(Notification.Action.Builder(null as Icon?, it, tap).build())
        }
        return StatusBarNotification(pkg, pkg, 7, null, Process.myUid(), 0,
            builder.build(), Process.myUserHandle(), null, System.currentTimeMillis())
    }

    private val panel get() = NotchLayoutHolder.flex_wrapper!!

    @Test
    fun aTelegramCallGoesFromIncomingToOngoingToEnded() {
        listener.onNotificationPosted(telegramCall("Decline", "Answer"), null)
        // The listener works on background threads.
        until { TelegramCallHandler.callState == CallState.INCOMING }
        settle()
        // The call panel opens with the caller, and its answer button answers through the app's action.
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals("Alice", panel.findViewById<TextView>(R.id.txtTitleOtherCall).text.toString())
        // A message meanwhile waits in the pager: past its pop-up time the call still offers Answer.
        val message = Notification.Builder(app, "messages").setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
            .setContentTitle("Bob").setContentText("Report attached").setCategory(Notification.CATEGORY_MESSAGE).build()
        listener.onNotificationPosted(StatusBarNotification("org.example.mail", "org.example.mail", 8, null, Process.myUid(), 0,
            message, Process.myUserHandle(), null, System.currentTimeMillis()), null)
        until { MyAccesibilityService.notificationList.orEmpty().size == 1 }
        settle(); settle()
        assertShowApart(panel.findViewById(R.id.txtTitleOtherCall), panel.findViewById(R.id.buttonCutOtherCall), panel.findViewById(R.id.buttonReceiveOtherCall))
        panel.findViewById<View>(R.id.buttonReceiveOtherCall).performClick()
        assertEquals(listOf("Answer"), shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.map { it.action })

        val ongoing = telegramCall("Hang up")
        listener.onNotificationPosted(ongoing, null)
        until { TelegramCallHandler.callState == CallState.ONGOING }
        // Answered: the ongoing panel takes the incoming one's place, with the call's running time.
        val answered = NotchLayoutHolder.notch_call!!
        val time = NotchLayoutHolder.getDownloadUploadExtraView()!!
        until { answered.isShown && time.text.matches(Regex("0:0[1-9]")) && time.height > 0 }
        assertEquals(View.GONE, panel.visibility)

        listener.onNotificationRemoved(ongoing)
        until { TelegramCallHandler.callState == CallState.CALL_ENDED }
        settle()
        assertEquals(View.GONE, panel.visibility)
        assertEquals(View.GONE, answered.visibility)
        // The small island is back at once, and with the tap actions split its right half opens the waiting message.
        assertTrue(MyAccesibilityService.holder.getMainView()!!.isShown)
        NotchPreferences.setQuickAndNotificationPartitionEnabled(app, true)
        tapIsland(right = true)
        until { NotchLayoutHolder.quickResponseLayout!!.isShown }
        assertShows(textOn(NotchLayoutHolder.quickResponseLayout!!, "Bob"))
    }

    @Test
    fun aSecondZaloCallIsDeclinedThroughItsOwnDeclineAction() {
        // Zalo's call notifications carry decline, then answer.
        for (decline in listOf("Decline first", "Decline second")) {
            CallNotificationHandler.handleZaloNotification(app, telegramCall(decline, "Answer", pkg = "com.zing.zalo"))
        }
        CallNotificationHandler.endCall(app, CallNotificationHandler.getModelForApp(MessagingApp.ZALO)) {}
        assertEquals(listOf("Decline second"), shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.map { it.action })
    }
}

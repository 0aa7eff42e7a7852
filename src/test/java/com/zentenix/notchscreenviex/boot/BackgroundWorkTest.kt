/*
 * Robolectric tests of background work: a boot broadcast runs BootWorker, which schedules reminder
 * notification 1012; a push handed to MessagingServicePostman becomes notification 509; and
 * connecting the island service enqueues the unique periodic "HourlyCheckWorker". Before each
 * test, the App Startup provider initialises WorkManager, leftover work is cancelled and pruned,
 * and the notification permission is granted. Workers run on background threads, so pump
 * alternates short real sleeps with advances of the main looper. The island service is built only
 * by connectIsland and destroyed afterwards.
 */
package com.zentenix.notchscreenviex.boot

import android.Manifest
import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.IAccessibilityServiceClient
import android.accessibilityservice.IAccessibilityServiceConnection
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Binder
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import com.zentenix.notchscreenviex.BootWorker
import com.zentenix.notchscreenviex.activity.MainActivity
import com.zentenix.notchscreenviex.activity.PremiumActivity
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.helpers.AppOpenManager
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.utils.MessagingServicePostman
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Work the app does in the background: the "activate the island" reminder the boot work schedules
 * every 12 hours until the island is on, push messages turned into notifications, and the hourly
 * check the island service schedules when it connects.
 */
@RunWith(RobolectricTestRunner::class)
// Instrumented, WorkManager reads Robolectric's clock, which idleFor advances; on the wall clock its
// 12-hour delay would never pass in a test.
@Config(instrumentedPackages = ["androidx.work"])
class BackgroundWorkTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private var island: ServiceController<MyAccesibilityService>? = null

    @Before
    fun startProcess() {
        freshSettings() // a fresh install
        AppOpenManager.currentActivity = null
        // The authority must match the provider's manifest entry, or WorkManager is not
        // initialised through App Startup.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zentenix.notchscreenviex.androidx-startup")
        // WorkManager lives on from an earlier test in this process; start without its work.
        WorkManager.getInstance(app).run { cancelAllWork().result.get(); pruneWork().result.get() }
        // Granting the permission up front means a missing POST_NOTIFICATIONS cannot hold back the
        // reminder or the push notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun stopIsland() {
        island?.destroy()
    }

    /**
     * Each round gives the worker threads 30 ms of real time and then moves the looper clock 200
     * ms, so both sides make progress.
     */
    private fun pump(rounds: Int) = repeat(rounds) {
        Thread.sleep(30)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    private fun boot() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        val bootWork = { WorkManager.getInstance(app).getWorkInfosByTag(BootWorker::class.java.name).get() }
        // Pumps for up to 100 rounds while the boot work is absent or any of it is unfinished;
        // once all of it has finished, the remaining rounds do nothing.
        repeat(100) { if (bootWork().let { it.isEmpty() || it.any { w -> !w.state.isFinished } }) pump(1) }
        // last() checks the newest boot work, which matters when a test boots twice.
        assertEquals(WorkInfo.State.SUCCEEDED, bootWork().last().state)
    }

    /** The system binds the island service once the user enables it (as in StartApp). */
    private fun connectIsland() {
        island = Robolectric.buildService(MyAccesibilityService::class.java).create().also {
            // Plays the system's part in connecting: it binds the service and calls init with a
            // stub connection, connection id 1 and a fresh Binder as the window token.
            IAccessibilityServiceClient.Stub.asInterface(it.get().onBind(Intent())).init(
                object : IAccessibilityServiceConnection.Default() {
                    // Hands the service a blank AccessibilityServiceInfo to read while it
                    // connects.
                    override fun getServiceInfo() = AccessibilityServiceInfo()
                }, 1, Binder())
        }
        pump(5)
    }

    private fun twelveHoursLater() {
        // Twelve hours and one minute puts the 12-hour delayed work past its due time; the pumping
        // that follows lets the worker thread run it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(12).plusMinutes(1))
        pump(20)
    }

    private fun reminder() = notifications.getNotification(1012)

    @Test
    fun whileTheIslandIsOffTheBootWorkPostsTheActivateReminderEveryTwelveHours() {
        boot()
        // Straight after boot there is no reminder, because it waits for the delay.
        assertNull(reminder())
        twelveHoursLater()
        val posted = reminder()!!
        assertEquals("Channel_Dynamic_Island", posted.channelId)
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)

        // Cancelling the posted reminder means the next check can only pass if the reminder is
        // posted again.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        twelveHoursLater()
        assertNotNull(reminder())
    }

    @Test
    fun onceTheIslandIsOnTheReminderStopsAndIsNotScheduledAgain() {
        boot()
        connectIsland()
        // The second boot runs while the island is connected, so its work finds the island on.
        boot()
        twelveHoursLater()
        assertNull(reminder())
    }

    private fun push(vararg data: Pair<String, String>): PendingIntent {
        val message = RemoteMessage.Builder("app@fcm").setData(mapOf(*data)).build()
        // Firebase hands a push to the app's service for its MESSAGING_EVENT action.
        val declared = app.packageManager.resolveService(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)!!
        assertEquals(MessagingServicePostman::class.java.name, declared.serviceInfo.name)
        Robolectric.buildService(MessagingServicePostman::class.java).create().get().onMessageReceived(message)
        val posted = notifications.getNotification(509)!!
        assertEquals("Sale", posted.extras.getString("android.title"))
        return posted.contentIntent
    }

    @Test
    fun aPremiumPushOpensThePaywallOverHome() {
        // The content intent holds a back stack: MainActivity first, with PremiumActivity on top.
        val opens = shadowOf(push("title" to "Sale", "description" to "50% off", "screen_name" to "premium")).savedIntents
        assertEquals(listOf(MainActivity::class.java.name, PremiumActivity::class.java.name), opens.map { it.component?.className })
        assertEquals("50% off", notifications.getNotification(509).extras.getString("android.text"))
    }

    @Test
    fun aPushForAnUnknownScreenOpensTheSplash() {
        // For a screen name it does not know, the push opens SplashActivity as its top activity.
        val opens = shadowOf(push("title" to "Sale", "screen_name" to "nowhere")).savedIntents
        assertEquals(SplashActivity::class.java.name, opens.last().component?.className)
    }

    @Test
    fun connectingTheIslandSchedulesTheHourlyCheck() {
        connectIsland()
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("HourlyCheckWorker").get()
        // Exactly one instance of the unique work is enqueued, and it repeats every hour.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), work.map { it.state })
        assertEquals(Duration.ofHours(1).toMillis(), work.single().periodicityInfo?.repeatIntervalMillis)
    }
}

package com.zentenix.notchscreenviex.service

import android.Manifest
import android.app.Application
import android.app.Notification
import android.content.Context
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.RemoteViews
import app.notch2.CallOverlayController
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.assertShowApart
import com.zentenix.notchscreenviex.utils.NotchPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * What the connected island shows for a device state: the camera and microphone privacy dots, and
 * the live events clock apps, recorders and downloads post (timer, stopwatch, alarm, voice
 * recording, download).
 */
@RunWith(RobolectricTestRunner::class)
class IslandStatesTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()
    private var controller: ServiceController<MyAccesibilityService>? = null

    private fun connect() {
        controller = connectIsland(notificationAccess = true)
    }

    @After
    fun disconnect() {
        awaitNotificationProcessor()
        NotchStateStore.collapse()
        if (MyAccesibilityService.isRunning()) controller?.destroy()
    }

    @Test
    fun recordingShowsTheMicDotAndAnOpenCameraTakesOverWithItsDot() {
        val cameras = app.getSystemService(CameraManager::class.java)
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics())
        connect()
        val mic = MyAccesibilityService.holder.getSmallMicDotLayout()!!
        val camera = MyAccesibilityService.holder.getSmallCameraDotLayout()!!
        assertEquals(View.GONE, mic.visibility)

        // Another app starts recording: the start-up's recording callback shows the mic dot.
        val audio = shadowOf(CallOverlayController.getAudioManager())
        audio.setActiveRecordingConfigurations(listOf(
            audio.createActiveRecordingConfiguration(MediaRecorder.AudioSource.MIC, 1, "com.example.recorder")), true)
        pump(2)
        assertEquals(View.VISIBLE, mic.visibility)

        // While recording, an app takes the camera (it becomes unavailable to others): the camera
        // has priority, so its dot replaces the mic dot.
        shadowOf(cameras).removeCamera("1")
        pump(2)
        assertEquals(View.VISIBLE, camera.visibility)
        assertEquals(View.GONE, mic.visibility)
    }

    private fun sbn(pkg: String, notification: Notification, id: Int) =
        StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis())

    // Posts [notification] as [pkg]'s, as the system hands it to the notification listener.
    private fun post(pkg: String, notification: Notification, id: Int = 1) =
        Robolectric.buildService(FloatingNotifService::class.java).create().get().onNotificationPosted(sbn(pkg, notification, id), null)

    // The app removes it.
    private fun remove(pkg: String, notification: Notification, id: Int = 1) =
        Robolectric.buildService(FloatingNotifService::class.java).create().get().onNotificationRemoved(sbn(pkg, notification, id))

    // A notification of [channel] whose own view shows [clock], as clock apps and recorders post them.
    private fun clockNotification(channel: String, clock: String) = Notification.Builder(app, channel)
        .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
        .setCustomContentView(RemoteViews(app.packageName, android.R.layout.simple_list_item_1).apply { setTextViewText(android.R.id.text1, clock) })
        .build()

    private val clockApp = "com.google.android.deskclock"

    @Test
    fun aRunningTimerShowsItsTimeOnTheIslandAndEachTimeItIsPostedAgain() {
        connect()
        // The clock app's timer notification, whose own view shows the time left.
        post(clockApp, clockNotification("Timers v2", "9:59"))
        until { MyAccesibilityService.holder.getSmallTimerLayout()!!.visibility == View.VISIBLE }
        assertEquals("9:59", MyAccesibilityService.timerLabel!!.text.toString())
        // A second later the app posts it again with the new time.
        post(clockApp, clockNotification("Timers v2", "9:58"))
        until { MyAccesibilityService.timerLabel!!.text.toString() == "9:58" }
        // Dismissed in the clock app, the timer leaves the island.
        remove(clockApp, clockNotification("Timers v2", "9:58"))
        until { MyAccesibilityService.holder.getSmallTimerLayout()!!.visibility == View.GONE }
    }

    @Test
    fun aRunningStopwatchShowsItsTimeOnTheIsland() {
        connect()
        // No stopwatch is on the island (one earlier in the process would have left its flag).
        FloatingNotifService.setOverlayShown(false)
        post(clockApp, clockNotification("Stopwatch v2", "1:05"), 2)
        until { MyAccesibilityService.holder.getSmallStopWatchLayout()!!.visibility == View.VISIBLE }
        until { MyAccesibilityService.stopWatchLabel!!.text.toString() == "1:05" }
    }

    // A ringing alarm of the clock app, at [time], with its Snooze action.
    private fun alarm(time: String) = Notification.Builder(app, "Firing").setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
        .setContentTitle("Alarm").setContentText(time).addAction(Notification.Action.Builder(null as android.graphics.drawable.Icon?, "Snooze",
            android.app.PendingIntent.getBroadcast(app, 0, android.content.Intent("snooze"), android.app.PendingIntent.FLAG_IMMUTABLE)).build()).build()

    @Test
    fun aRingingAlarmShowsItsTimeUnlessTheAlarmSwitchIsOff() {
        connect()
        val alarm = alarm("7:30 AM")
        val small = MyAccesibilityService.holder.getSmallAlarmLayout()!!
        NotchPreferences.setAlarmNotch(app, false)
        post(clockApp, alarm, 3)
        pump(3)
        assertEquals(View.GONE, small.visibility)
        NotchPreferences.setAlarmNotch(app, true)
        post(clockApp, alarm, 3)
        until { small.visibility == View.VISIBLE }
        assertEquals("7:30", MyAccesibilityService.alarmTime!!.text.toString())
        // A tap opens the alarm panel with the time, and its Snooze presses the alarm's own Snooze.
        small.performClick()
        pump(2)
        val panel = NotchLayoutHolder.notch_bottom_layout!!
        assertEquals("7:30", NotchLayoutHolder.alarmTitle!!.text.toString())
        assertShowApart(NotchLayoutHolder.alarmTitle, panel.findViewById(R.id.btn_later_alarm), panel.findViewById(R.id.btn_dismiss_alarm))
        // The time is readable on its card.
        assertNotEquals(NotchLayoutHolder.alarmCard!!.cardBackgroundColor.defaultColor, NotchLayoutHolder.alarmTitle!!.currentTextColor)
        panel.findViewById<View>(R.id.btn_later_alarm).performClick()
        until { shadowOf(app as Application).broadcastIntents.any { it.action == "snooze" } }

        // The snoozed alarm goes; the next alarm's tap opens the panel with its own time.
        remove(clockApp, alarm, 3)
        until { small.visibility == View.GONE }
        post(clockApp, alarm("8:15 AM"), 6)
        until { small.visibility == View.VISIBLE }
        small.performClick()
        pump(2)
        assertEquals("8:15", NotchLayoutHolder.alarmTitle!!.text.toString())
        assertTrue(NotchLayoutHolder.alarmTitle!!.isShown && NotchLayoutHolder.alarmTitle!!.height > 0)
    }

    @Test
    fun aVoiceRecordingShowsItsTimeOnTheIsland() {
        shadowOf(app as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        connect()
        NotchPreferences.setShowVoiceRecording(app, true)
        post("com.first75.voicerecorder2", clockNotification("Voice_Recorder_channel", "0:05"), 4)
        until { MyAccesibilityService.holder.getSmallVoiceLayout()!!.visibility == View.VISIBLE }
        until { MyAccesibilityService.tvRecordTitle!!.text.toString() == "0:05" }
        // The recording stops and the recorder removes its notification: the island lets it go.
        remove("com.first75.voicerecorder2", clockNotification("Voice_Recorder_channel", "0:05"), 4)
        until { MyAccesibilityService.holder.getSmallVoiceLayout()!!.visibility == View.GONE }
        // A stopwatch started afterwards shows its time.
        post(clockApp, clockNotification("Stopwatch v2", "0:12"), 2)
        until { MyAccesibilityService.holder.getSmallStopWatchLayout()!!.isShown && MyAccesibilityService.stopWatchLabel!!.text.toString() == "0:12" }
    }

    @Test
    fun aDownloadShowsItsProgressOnTheIslandWithItsTitle() {
        connect()
        val download = Notification.Builder(app, "downloads").setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("report.pdf").setProgress(100, 40, false).build()
        post("com.android.chrome", download, 5)
        until { MyAccesibilityService.holder.getSmallDownloadLayout()!!.visibility == View.VISIBLE }
        until { NotchLayoutHolder.cricTitle!!.text.toString() == "report.pdf" }
        assertEquals(View.VISIBLE, MyAccesibilityService.smallProgress!!.visibility)
    }
}

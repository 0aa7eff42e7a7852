package com.zentenix.notchscreenviex.service

import android.app.Notification
import android.content.Context
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.RemoteViews
import app.notch2.CallOverlayController
import app.notch2.NotchStateStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowCameraCharacteristics

/** What the connected island shows for a device state: the camera and microphone privacy dots and a running timer. */
@RunWith(RobolectricTestRunner::class)
class IslandStatesTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()
    private var controller: ServiceController<MyAccesibilityService>? = null

    private fun connect() {
        controller = connectIsland(notificationAccess = true)
    }

    @After
    fun disconnect() {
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

    @Test
    fun aRunningTimerShowsItsTimeOnTheIsland() {
        connect()
        // The clock app's timer notification, whose own view shows the time left.
        val clock = RemoteViews(app.packageName, android.R.layout.simple_list_item_1).apply { setTextViewText(android.R.id.text1, "4:59") }
        val notification = Notification.Builder(app, "Timers v2").setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setCustomContentView(clock).build()
        Robolectric.buildService(FloatingNotifService::class.java).create().get().onNotificationPosted(
            StatusBarNotification("com.google.android.deskclock", "com.google.android.deskclock", 1, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()), null)
        until { MyAccesibilityService.holder.getSmallTimerLayout()!!.visibility == View.VISIBLE }
        assertEquals("0:04:59", MyAccesibilityService.timerLabel!!.text.toString())
    }
}

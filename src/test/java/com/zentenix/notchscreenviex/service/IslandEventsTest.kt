package com.zentenix.notchscreenviex.service

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.BatteryManager
import android.os.Process
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.notch2.BatteryNotchController
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore
import com.zentenix.notchscreenviex.utils.NotchPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer

/** The connected island's ringer-mode alert, charging panel, and now-playing view and controls. */
@RunWith(RobolectricTestRunner::class)
class IslandEventsTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()
    private var controller: ServiceController<MyAccesibilityService>? = null

    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        pump(3)
    }

    private fun connect() {
        controller = connectIsland(notificationAccess = true)
    }

    @After
    fun disconnect() {
        awaitNotificationProcessor()
        NotchStateStore.collapse()
        if (MyAccesibilityService.isRunning()) controller?.destroy()
    }

    private fun ringer(mode: Int) =
        send(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode))

    @Test
    fun aRingerModeChangeShowsTheNewModeThenCollapses() {
        connect()
        val alert = NotchLayoutHolder.notchRelativeLayout!!
        // The mode the island started in (the sticky broadcast repeats it) shows no alert.
        ringer(AudioManager.RINGER_MODE_NORMAL)
        assertEquals(View.GONE, alert.visibility)
        ringer(AudioManager.RINGER_MODE_SILENT)
        assertEquals(View.VISIBLE, alert.visibility)
        assertEquals(View.GONE, NotchLayoutHolder.homeLayout!!.visibility) // without the quick panel
        assertEquals(View.VISIBLE, NotchLayoutHolder.waveCallLayout!!.visibility) // Silent
        // It shows its icon and word.
        val silent = NotchLayoutHolder.waveCallLayout!!
        assertTrue((silent.getChildAt(1) as TextView).text.toString() == "Silent" && silent.getChildAt(0).height > 0)
        assertEquals(View.GONE, NotchLayoutHolder.ongoingWaveLayout!!.visibility) // Ring
        assertEquals(View.GONE, NotchLayoutHolder.notchFullLayout!!.visibility) // Vibrate
        // After 3 s the alert collapses to the small notch.
        until { NotchLayoutHolder.waveCallLayout!!.visibility == View.GONE }
    }

    private fun battery(level: Int, plugged: Int, status: Int) = Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status)

    @Test
    fun pluggingInShowsTheLevelAndStatusOnTheChargingPanel() {
        connect()
        NotchPreferences.setChargingConnectPopup(app, true)
        NotchPreferences.setSmallChargingConnectPopup(app, true)
        // The system's battery broadcast is sticky; plugging in also sends ACTION_POWER_CONNECTED.
        app.sendStickyBroadcast(battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING))
        pump(3)
        val plugged = SystemClock.uptimeMillis()
        app.sendStickyBroadcast(battery(61, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING))
        send(Intent(Intent.ACTION_POWER_CONNECTED))
        assertTrue(NotchLayoutHolder.overlayView!!.isShown)
        assertEquals("61%", NotchLayoutHolder.notchStatusText!!.text.toString())
        assertEquals("Charging", NotchLayoutHolder.notchSubtitleView!!.text.toString())
        // It draws, on the island's rounded background, without the quick panel.
        until { NotchLayoutHolder.notchStatusText!!.height > 0 }
        val island = MyAccesibilityService.clipLayout!!
        assertTrue(island.isShown && island.height >= NotchLayoutHolder.overlayView!!.height)
        assertEquals(View.GONE, NotchLayoutHolder.homeLayout!!.visibility)
        // The small charging animation plays beside it. The pop-up closes after the pop-up
        // duration by the island's clock (Robolectric runs the animation's frames at once, each
        // moving the clock a frame on); unplugged later at 15 %, the low-battery alert shows.
        until { BatteryNotchController.batteryLayout!!.isShown }
        until { !NotchLayoutHolder.overlayView!!.isShown }
        assertTrue(SystemClock.uptimeMillis() - plugged >= NotchPreferences.getExpandedPopupDuration(app))
        send(battery(15, 0, BatteryManager.BATTERY_STATUS_DISCHARGING))
        assertTrue(NotchLayoutHolder.overlayView!!.isShown)
        assertEquals("Battery low", NotchLayoutHolder.notchSubtitleView!!.text.toString())
    }

    @Test
    fun musicThatStartsLaterShowsOnTheIslandAndItsPlayButtonReachesTheSession() {
        // The music icon turns without end while a track plays. Its frames follow the island's
        // clock here, as on a phone, rather than each moving the clock on.
        ShadowChoreographer.setPaused(true)
        MyAccesibilityService.updateNotificationList(null)
        connect()
        // The start-up's look for a playing session has given up by now.
        pump(20)
        val session = MediaSession(app, "player")
        val player = MediaController(app, session.sessionToken)
        shadowOf(player).setPackageName("com.example.player")
        shadowOf(player).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build())
        shadowOf(player).setMetadata(MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Song").putString(MediaMetadata.METADATA_KEY_ARTIST, "The Singer").build())
        shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(player)
        shadowOf(app.getSystemService(AudioManager::class.java)).setIsMusicActive(true)
        val notification = Notification.Builder(app, "playback").setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle("Blue Song").setStyle(Notification.MediaStyle().setMediaSession(session.sessionToken)).build()
        val listener = Robolectric.buildService(FloatingNotifService::class.java).create().get()
        val posted = StatusBarNotification("com.example.player", "com.example.player", 1, null, Process.myUid(), 0,
            notification, Process.myUserHandle(), null, System.currentTimeMillis())
        listener.onNotificationPosted(posted, null)
        until { NotchLayoutHolder.counterTextView!!.text.toString() == "Blue Song" }
        until { NotchLayoutHolder.notchStartText!!.text.toString() == "The Singer" }
        // The collapsed island shows the music view.
        until { MyAccesibilityService.holder.getSmallLayout()!!.visibility == View.VISIBLE }
        // It shows the track's art (here the app's icon) on its music icon.
        until { MyAccesibilityService.musicIcon!!.let { it.isShown && it.drawable != null } }

        // A message's pop-up comes and goes; the island, idle again, shows the round music notch
        // beside it, with the art in its middle.
        listener.onNotificationPosted(StatusBarNotification("org.example.chat", "org.example.chat", 2, null, Process.myUid(), 0,
            Notification.Builder(app, "messages").setSmallIcon(android.R.drawable.ic_dialog_email).setContentTitle("Alice")
                .setContentText("Lunch at noon?").build(), Process.myUserHandle(), null, System.currentTimeMillis()), null)
        until { NotchLayoutHolder.quickResponseLayout!!.isShown }
        until { !NotchLayoutHolder.quickResponseLayout!!.isShown }
        val round = MyAccesibilityService.holder.getThirdView()!!
        val art = MyAccesibilityService.musicIconSmall!!
        until { round.isShown && round.width > 0 && art.drawable != null }
        assertEquals(round.width / 2 to round.height / 2, (art.left + art.right) / 2 to (art.top + art.bottom) / 2)

        // A tap on the round music notch opens the music panel. A tap on its play button while the
        // track plays pauses it: the pause key goes to the playing session.
        round.performClick()
        until { NotchLayoutHolder.team_2_name!!.isShown }
        NotchLayoutHolder.closeButtonIcon!!.performClick()
        val audio = shadowOf(app.getSystemService(AudioManager::class.java))
        val keys = { audio.dispatchedMediaKeyEvents.filter { it.action == KeyEvent.ACTION_DOWN }.map { it.keyCode } }
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_PAUSE), keys())
        shadowOf(player).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1f).build())
        NotchLayoutHolder.closeButtonIcon!!.performClick()
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, keys().last())
        // It stays up while they are used, and closes after the pop-up duration (5 s) by the island's clock.
        assertTrue(NotchLayoutHolder.team_2_name!!.isShown)
        pump(20)
        assertFalse(NotchLayoutHolder.team_2_name!!.isShown)
        // The player's notification is the music view, not a card in the notification pager as well.
        assertEquals(listOf("Alice"), MyAccesibilityService.notificationList.orEmpty().map { it.title })

        // The player stops and removes its notification: the music view goes.
        shadowOf(player).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_STOPPED, 0, 1f).build())
        shadowOf(app.getSystemService(AudioManager::class.java)).setIsMusicActive(false)
        listener.onNotificationRemoved(posted)
        until { MyAccesibilityService.holder.getSmallLayout()!!.visibility == View.GONE && !round.isShown }
    }
}

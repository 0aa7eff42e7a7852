/*
 * Robolectric tests that change a setting on its own screen and then check what the connected
 * island shows. Each test connects the accessibility service, opens a settings screen from the
 * main screen and taps a switch, a row or a card there. It then feeds the service system input:
 * ringer and battery broadcasts, torch changes, a posted navigation notification, window-change
 * events or touches on the volume bar. The assertions read the island's views through the shared
 * holders. Hardware, such as a camera with a flash or an installed app, is set up before
 * connecting, and teardown clears the static state the island keeps between tests.
 */
package com.zentenix.notchscreenviex.service

import android.app.Activity
import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Process
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.notch2.AppRepository
import app.notch2.BatteryNotchController
import app.notch2.ChargingAnimManager
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore
import app.notch2.PanelVisibilityController
import app.notch2.QuickSettingsManager
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.HideNotchAppActivity
import com.zentenix.notchscreenviex.activity.LiveAlertsActivity
import com.zentenix.notchscreenviex.activity.MusicActivity
import com.zentenix.notchscreenviex.activity.SmallChargingNotchAnimActivity
import com.zentenix.notchscreenviex.activity.assertShowApart
import com.zentenix.notchscreenviex.activity.assertShows
import com.zentenix.notchscreenviex.activity.openFromMain
import com.zentenix.notchscreenviex.activity.textOn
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics

/** Settings changed on their screens, and what the connected island then shows. */
@RunWith(RobolectricTestRunner::class)
class IslandSettingsTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Nullable because each test connects for itself, in some tests only after cameras or packages
     * are set up; it stays null if a test fails before connecting, hence the safe call in
     * teardown.
     */
    private var controller: ServiceController<MyAccesibilityService>? = null

    @Before
    fun freshInstall() {
        freshSettings()
        AppRepository.prepare(AppRepository.BlockType.HIDE_NOTCH)
    }

    @After
    fun disconnect() {
        // Teardown goes in a fixed order: pending notification work is awaited, the island is
        // collapsed, process-wide values are reset, and only then is the service destroyed.
        awaitNotificationProcessor()
        NotchStateStore.collapse()
        // The volume bar's last-change time and the loaded settings outlive the test.
        QuickSettingsManager.lastChangeTime = 0L
        NotchPreferences.setPrefs(null)
        if (MyAccesibilityService.isRunning()) controller?.destroy()
    }

    /**
     * Every broadcast in these tests goes through here, so the same pump(3) follows each one
     * before any assertion reads the island.
     */
    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        pump(3)
    }

    private fun liveAlerts() = openFromMain(R.id.llSystemAlerts, LiveAlertsActivity::class.java)

    /**
     * findViewById is not null-checked, so an id missing from the screen fails the test with a
     * NullPointerException instead of passing silently.
     */
    private fun tap(screen: Activity, id: Int) = screen.findViewById<View>(id).performClick()

    @Test
    fun silentTurnedOffOnLiveAlertsShowsNoSilentAlertWhileVibrateStillShows() {
        controller = connectIsland()
        // The tap turns the silent alert off; the ringer broadcasts that follow check that only
        // silent is suppressed and vibrate still reaches the island.
        tap(liveAlerts(), R.id.imgSilentSwitch)
        val alert = NotchLayoutHolder.notchRelativeLayout!!
        send(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT))
        assertEquals(View.GONE, alert.visibility)
        send(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE))
        assertEquals(View.VISIBLE, alert.visibility)
        assertEquals(View.VISIBLE, NotchLayoutHolder.notchFullLayout!!.visibility) // Vibrate
    }

    /**
     * The scale is fixed at 100, so the level is already a percentage (battery(15) is 15 of 100);
     * unplugged and discharging, so no charging view is involved.
     */
    private fun battery(level: Int) = Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)

    /**
     * Both parts must hold: the overlay is visible and its subtitle is exactly the battery_low
     * string, so some other alert in the same overlay does not count.
     */
    private val lowBatteryShown get() = NotchLayoutHolder.overlayView!!.visibility == View.VISIBLE &&
        NotchLayoutHolder.notchSubtitleView!!.text.toString() == app.getString(R.string.battery_low)

    @Test
    fun lowBatteryShowsOnlyWhileItsSwitchIsOn() {
        controller = connectIsland()
        val screen = liveAlerts()
        // This tap turns the low-battery switch off and the later tap turns it back on. Each round
        // sends 50 and then 15, so the second round again drops from a normal level to a low one
        // instead of repeating 15.
        tap(screen, R.id.imgBatteryLowSwitch)
        send(battery(50))
        send(battery(15))
        assertFalse(lowBatteryShown)
        tap(screen, R.id.imgBatteryLowSwitch)
        send(battery(50))
        send(battery(15))
        assertTrue(lowBatteryShown)
    }

    @Test
    fun theTorchAlertFollowsTheTorchOnlyWhileItsSwitchIsOn() {
        val cameras = app.getSystemService(CameraManager::class.java)
        // Camera "0" reports a flash and is registered before the service connects.
        val withFlash = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(withFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameras).addCamera("0", withFlash)
        controller = connectIsland()
        val screen = liveAlerts()
        tap(screen, R.id.imgTorchLightSwitch)
        cameras.setTorchMode("0", true)
        pump(2)
        assertEquals(View.GONE, NotchLayoutHolder.flashLayout!!.visibility)
        cameras.setTorchMode("0", false)
        tap(screen, R.id.imgTorchLightSwitch)
        cameras.setTorchMode("0", true)
        pump(2)
        assertEquals(View.VISIBLE, NotchLayoutHolder.flashLayout!!.visibility)
        // It shows the torch and its word.
        val torch = NotchLayoutHolder.flashLayout!!
        // Child 1 must read "Flashlight" and child 0, the torch icon, must have been laid out with
        // a height.
        assertTrue((torch.getChildAt(1) as TextView).text.toString() == "Flashlight" && torch.getChildAt(0).height > 0)
        cameras.setTorchMode("0", false)
        pump(2)
        assertEquals(View.GONE, NotchLayoutHolder.flashLayout!!.visibility)
        // The main screen (the way to live alerts) brings the welcome; while it shows, the torch's alert takes its place.
        until { NotchLayoutHolder.notch_l!!.isShown }
        cameras.setTorchMode("0", true)
        pump(2)
        assertShows(textOn(torch, "Flashlight"))
        assertFalse(NotchLayoutHolder.notch_l!!.isShown)
    }

    /**
     * Incremented for each posted navigation notification, so the two posts in a test carry
     * different ids.
     */
    private var notificationId = 0

    /**
     * Builds a navigation-category notification from the maps package and hands it straight to the
     * listener's onNotificationPosted with no ranking map, the way the system would deliver it.
     */
    private fun navigation(listener: FloatingNotifService, title: String) {
        val notification = Notification.Builder(app, "navigation").setSmallIcon(android.R.drawable.ic_dialog_map)
            .setContentTitle(title).setContentText("then continue for 2 km").setCategory(Notification.CATEGORY_NAVIGATION).build()
        listener.onNotificationPosted(StatusBarNotification(MAPS, MAPS, ++notificationId, null, Process.myUid(), 0,
            notification, Process.myUserHandle(), null, System.currentTimeMillis()), null)
        pump(10)
    }

    /**
     * orEmpty makes a null list read as an empty one, so the first assertion can compare with
     * emptyList.
     */
    private val islandTitles get() = MyAccesibilityService.notificationList.orEmpty().map { it.title }

    @Test
    fun mapsNavigationReachesTheIslandOnlyWhileItsSwitchIsOn() {
        // Clears any list an earlier test left in the process before the service connects.
        MyAccesibilityService.updateNotificationList(null)
        controller = connectIsland(notificationAccess = true)
        val listener = Robolectric.buildService(FloatingNotifService::class.java).create().get()
        val screen = liveAlerts()
        tap(screen, R.id.imgMapsNavSwitch)
        navigation(listener, "Turn left onto Main St")
        assertEquals(emptyList<String?>(), islandTitles)
        tap(screen, R.id.imgMapsNavSwitch)
        navigation(listener, "Turn right onto High St")
        // The listener works on background threads: up to 6 s of real time.
        repeat(300) { if (islandTitles.isEmpty()) pump() }
        assertEquals(listOf("Turn right onto High St"), islandTitles)
    }

    /**
     * Delivers a window-state event for pkg straight to the running service, as when that app
     * comes to the front.
     */
    private fun window(pkg: String) = controller!!.get().onAccessibilityEvent(
        AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })

    @Test
    fun anAppChosenOnTheHideScreenHidesTheIslandWhileItIsInFront() {
        val pm = shadowOf(app.packageManager)
        // The game is installed with the label "Game" and a launcher activity, so the hide screen
        // can list it and gameRow can find it by that text.
        pm.installPackage(PackageInfo().apply {
            packageName = GAME
            applicationInfo = ApplicationInfo().apply { packageName = GAME; nonLocalizedLabel = "Game" }
        })
        val launcher = ComponentName(GAME, "$GAME.Main")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        controller = connectIsland()
        val screen = openFromMain(R.id.llHideNotchApps, HideNotchAppActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvAppList)
        fun gameRow(): View? {
            // RecyclerView creates its rows only during measure and layout, so every lookup lays
            // the list out at full screen size first.
            list.measure(1080, 2340); list.layout(0, 0, 1080, 2340)
            return (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.txtAppName)?.text?.toString() == "Game" }
        }
        until { gameRow() != null }
        gameRow()!!.performClick()

        val notch = MyAccesibilityService.overlayView!!
        window(GAME)
        until { notch.visibility == View.INVISIBLE }
        // Any other package in front must undo the hiding.
        window("com.example.mail")
        pump(2)
        // The window and the small island on it are back at once.
        assertEquals(View.VISIBLE, notch.visibility)
        assertEquals(View.VISIBLE, MyAccesibilityService.holder.getMainView()!!.visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as a device measures it
    fun theSmallChargingAnimationChosenOnItsScreenIsTickedOnReopeningAndIsTheOneTheIslandPlays() {
        controller = connectIsland()
        fun chooser() = openFromMain(R.id.layoutCharging, SmallChargingNotchAnimActivity::class.java)
        fun card(screen: Activity, position: Int): View {
            val list = screen.findViewById<RecyclerView>(R.id.notchAnimationOption)
            // Each card is as tall as the list, which the window gives no height of its own.
            list.layoutParams = list.layoutParams.apply { height = 2340 }
            list.scrollToPosition(position)
            pump(2)
            // findViewHolderForAdapterPosition returns null for a position that has not been laid
            // out, hence the scroll and pump before it.
            return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.rootLayout)
        }
        val screen = chooser()
        // The chooser's switch is turned on first, before a card is chosen.
        tap(screen, R.id.notchSwitch)
        val chosen = card(screen, 3)
        // A recycled card answers a tap for its earlier model until its own animations have loaded.
        until { chosen.performClick(); NotchPreferences.getChargingConnectPopupNotchNumber(app) == ChargingAnimManager.models[3].number }
        pump(2)

        val again = chooser()
        // On the reopened chooser, card 3, the chosen one, is drawn with the blue border and card
        // 0 with the plain white background.
        assertEquals(R.drawable.bg_with_border_5_blue_light, shadowOf(card(again, 3).background).createdFromResId)
        assertEquals(R.drawable.bg_corner5_white, shadowOf(card(again, 0).background).createdFromResId)

        // Plugged in (the system's battery broadcast is sticky), the island's charging character takes the car's shape (2:1, at 90 %).
        fun plugIn(percent: Int) {
            // The capacity property and the sticky broadcast are set to the same percent, so both
            // ways of reading the level agree.
            shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent)
            app.sendStickyBroadcast(battery(percent).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
            pump(3)
        }
        // A sticky unplugged state at 60 % comes first, so plugging in at 40 % is a change from
        // unplugged to charging.
        app.sendStickyBroadcast(battery(60))
        pump(3)
        plugIn(40)
        val character = BatteryNotchController.fillAnimation!!
        until { (character.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio == "2.0:1" }
        assertEquals(0.9f, character.scaleX)
        // It plays on the small island with the level inside it, as the chooser's cards show it,
        // and goes when the charger is pulled out. Once the fill nears the end (above 70 %) the level
        // slides to the island's start: it still shows in full, apart from the character.
        fun showsInsideUntilUnplugged(percent: Int) {
            // Waits until the charging layout is up and neither busy nor sliding, so the positions
            // measured below are final.
            until { BatteryNotchController.batteryLayout!!.isShown && !BatteryNotchController.busy && !BatteryNotchController.sliding }
            pump()
            // Turns a view into its on-screen rectangle, from getLocationOnScreen plus its width
            // and height.
            val box = { v: View -> IntArray(2).also { v.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) } }
            val island = box(MyAccesibilityService.holder.getSmallView()!!.findViewById(R.id.backParentSmall))
            val level = textOn(BatteryNotchController.batteryLayout!!, "$percent %")
            assertShowApart(level, character)
            // The level must lie inside the island and inside its own parent, so that it is not
            // clipped.
            assertTrue("the level is cut off or lies outside the island", island.contains(box(level)) && box(level.parent as View).contains(box(level)))
            assertTrue("the character lies outside the island", island.contains(box(character)))
            // The sticky broadcast is set back to unplugged before the disconnect, so the next
            // plugIn is a fresh change.
            app.sendStickyBroadcast(battery(percent))
            send(Intent(Intent.ACTION_POWER_DISCONNECTED))
            until { !BatteryNotchController.batteryLayout!!.isShown }
        }
        showsInsideUntilUnplugged(40)
        // The car, as wide as its 2:1 shape at 90 %, stays inside the island at 95 % too.
        plugIn(95)
        showsInsideUntilUnplugged(95)
        // The second animation, plugged in at 95 %.
        until { card(again, 1).performClick(); NotchPreferences.getChargingConnectPopupNotchNumber(app) == ChargingAnimManager.models[1].number }
        plugIn(95)
        showsInsideUntilUnplugged(95)
    }

    /** Presses on the island's volume bar and slides 100 px to the right. */
    private fun slideOnTheVolumeBar() {
        val bar = NotchLayoutHolder.notifLoadingBar!!
        val down = SystemClock.uptimeMillis()
        // The down, moves and up share one downTime, so the bar sees one gesture: from x 10
        // through 40 and 70 to 110.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 5f, 0))
        for (x in listOf(40f, 70f, 110f)) bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, 5f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 110f, 5f, 0))
        pump()
    }

    @Test
    fun theIslandsVolumeBarTakesThePressAndSlideOnlyWithTheMusicScreensChoiceOn() {
        val audio = app.getSystemService(AudioManager::class.java)
        // Volume 5 is set before connecting, so each slide's result can be compared with a known
        // start.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        controller = connectIsland()
        PanelVisibilityController.showOverlayRoot()
        val music = openFromMain(R.id.layoutMusic, MusicActivity::class.java)
        // This tap turns the choice off, so the first slide must leave the volume at 5; the second
        // tap turns it back on, and the slide must raise it and leave the bar's progress equal to
        // the new volume.
        tap(music, R.id.imgSwitchVolumeAdjust)
        slideOnTheVolumeBar()
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        tap(music, R.id.imgSwitchVolumeAdjust)
        slideOnTheVolumeBar()
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5)
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), NotchLayoutHolder.notifLoadingBar!!.progress)
    }

    private companion object {
        /**
         * MAPS is the posting package for navigation notifications; GAME is the package installed
         * for the hide test.
         */
        const val MAPS = "com.google.android.apps.maps"
        const val GAME = "com.example.game"
    }
}

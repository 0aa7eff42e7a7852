package com.zentenix.notchscreenviex.service

import android.Manifest
import android.app.KeyguardManager
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.BatteryManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import app.notch2.NotchAnimator
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.DisplayActivity
import com.zentenix.notchscreenviex.activity.MainActivity
import com.zentenix.notchscreenviex.activity.assertShows
import com.zentenix.notchscreenviex.activity.textOn
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore
import app.notch2.OverlayController2
import app.notch2.PanelVisibilityController
import com.zentenix.notchscreenviex.utils.NotchPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * What the island shows once the service is connected: the collapsed island and the expanded
 * panels bound into the two windows, and the system broadcasts the service registers for
 * (Bluetooth connect, battery, volume) bringing up their panels.
 */
@RunWith(RobolectricTestRunner::class)
class IslandContentTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<MyAccesibilityService>

    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        pump(3)
    }

    @Before
    fun connect() {
        controller = connectIsland()
    }

    @After
    fun disconnect() {
        // Panel states live in NotchLayoutHolder for the whole process: the island is closed again.
        NotchStateStore.collapse()
        if (MyAccesibilityService.isRunning()) controller.destroy()
    }

    private fun windowOf(view: View): View = (view.parent as? View)?.let { windowOf(it) } ?: view

    @Test
    fun connectingBindsTheCollapsedIslandAndEveryExpandedPanelIntoTheWindows() {
        val holder = MyAccesibilityService.holder
        // The collapsed island: the main notch, sized to the notch height, and the two round notches.
        val main = holder.getMainView()!!
        assertSame(holder.getSmallView(), windowOf(main))
        assertEquals(40, main.layoutParams.height)
        for (round in listOf(holder.getSecondView()!!, holder.getThirdView()!!)) assertSame(holder.getSmallView(), windowOf(round))
        // Unlocked, the padlock and the lock animation stay off the island.
        assertFalse(MyAccesibilityService.notchImage!!.isShown || MyAccesibilityService.lottieView!!.isShown)
        // Every layout_notch_big_* panel is inflated into the big window's container and bound.
        assertEquals(27, holder.getContainer()!!.childCount)
        for (panel in listOf(NotchLayoutHolder.homeLayout!!, NotchLayoutHolder.smallCall_rl!!, NotchLayoutHolder.notifLoadingBar!!)) {
            assertTrue(panel.isAttachedToWindow)
            assertSame(holder.getBigView(), windowOf(panel))
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theNotchLooksBorderSwitchOutlinesTheIslandInItsColour() {
        val green = 0xFF00C853.toInt()
        AppPreferences.saveString(app, "notchBorderColorKey", "#FF00C853")
        // Each change on the Notch look lets the island settle to its resting look: its circle,
        // which is clickable while auto-hidden, or its width, rather than hidden.
        NotchPreferences.setClickableWhileAutoHide(app, true)
        val main = MyAccesibilityService.holder.getMainView()!!
        // The island as it draws itself, while it shows.
        fun drawn(): Bitmap? = if (!main.isShown || main.width == 0) null else
            Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888).also { main.draw(Canvas(it)) }
        val look = Robolectric.buildActivity(DisplayActivity::class.java).setup().get()
        until { drawn()?.let { it.getPixel(it.width / 2, it.height / 2) == Color.BLACK && it.getPixel(it.width / 2, 0) != green } == true }
        look.findViewById<View>(R.id.imgSwitchNotchBorder).performClick()
        var island: Bitmap? = null
        until { drawn()?.also { island = it }?.let { it.getPixel(it.width / 2, 0) == green } == true }
        // The outline follows the island's rounded corners, around its fill, at the size it shows.
        assertEquals(Color.TRANSPARENT, island!!.getPixel(0, 0))
        assertEquals(Color.BLACK, island!!.getPixel(island!!.width / 2, island!!.height / 2))
    }

    private fun connectDevice(name: String) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName(name)
        send(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
    }

    @Test
    fun aConnectedBluetoothDeviceShowsItsNameAndCollapsesAfterFourSeconds() {
        NotchPreferences.setShowBluetooth(app, true)
        connectDevice("Pixel Buds")
        val island = NotchLayoutHolder.smallCall_rl!!
        assertEquals(View.VISIBLE, island.visibility)
        assertEquals(View.GONE, NotchLayoutHolder.homeLayout!!.visibility) // without the quick panel
        assertEquals("Pixel Buds", NotchLayoutHolder.otherCallStatusText!!.text.toString())
        pump(6) // under 3 s after the connect: still open
        assertEquals(View.VISIBLE, island.visibility)
        pump(8) // past 4 s: the island collapses and the Bluetooth panel's state is cleared
        // The panel's state is cleared by the collapse's coroutine, off the main looper, and the
        // collapse takes the panel off the island.
        until { NotchLayoutHolder.smallCallVisibility == View.GONE }
        until { NotchLayoutHolder.smallCall_rl!!.visibility == View.GONE && !NotchAnimator.isRunning() }
    }

    @Test
    fun aDeviceWithNoClassIsNamedByItsNameInAnyCase() {
        NotchPreferences.setShowBluetooth(app, true)
        connectDevice("Car Kit")
        until { NotchLayoutHolder.bluetoothTypeText?.text?.toString() == "Bluetooth device car audio" }
        assertShows(NotchLayoutHolder.bluetoothTypeText!!)
    }

    @Test
    fun withTheBluetoothSettingOffAConnectShowsNothing() {
        NotchPreferences.setShowBluetooth(app, false)
        connectDevice("Pixel Buds")
        assertEquals(View.GONE, NotchLayoutHolder.homeLayout!!.visibility)
        assertEquals(View.GONE, NotchLayoutHolder.smallCall_rl!!.visibility)
        assertEquals("", NotchLayoutHolder.otherCallStatusText!!.text.toString())
    }

    private fun battery(level: Int, plugged: Int, status: Int) = Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status)

    // The charging pop-up opens on the expanded island.
    private val chargingShown get() = NotchLayoutHolder.overlayView!!.visibility == View.VISIBLE

    @Test
    fun theChargingPopUpShowsOncePerBatteryState() {
        NotchPreferences.setChargingConnectPopup(app, true)
        send(battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING))
        assertFalse(chargingShown)
        send(battery(61, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING))
        assertTrue(chargingShown)
        NotchStateStore.collapse()
        // Still charging: the pop-up does not come back.
        send(battery(62, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING))
        assertFalse(chargingShown)
        // Unplugged at 15 %: the low-battery state shows.
        send(battery(15, 0, BatteryManager.BATTERY_STATUS_DISCHARGING))
        assertTrue(chargingShown)
    }

    @Test
    fun withTheChargingPopUpOffPluggingInShowsNothing() {
        NotchPreferences.setChargingConnectPopup(app, false)
        send(battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING))
        send(battery(61, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING))
        assertFalse(chargingShown)
    }

    @Test
    fun aVolumeChangeMovesTheBarOnlyWhileTheExpandedIslandIsOpen() {
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val bar = NotchLayoutHolder.notifLoadingBar!!
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
        send(Intent("android.media.VOLUME_CHANGED_ACTION"))
        assertEquals(0, bar.progress)
        PanelVisibilityController.showOverlayRoot()
        send(Intent("android.media.VOLUME_CHANGED_ACTION"))
        assertEquals(9, bar.progress)
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.max)
    }

    /**
     * On a locked secure device the screen coming on plays the lock animation and shows the padlock; a front
     * camera taken while the screen was still off (face unlock) shows the face-unlock animation.
     */
    @Test
    fun theScreenComingOnShowsTheLockAndTheFaceUnlockAnimations() {
        val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
        keyguard.setIsDeviceSecure(true)
        keyguard.setKeyguardLocked(true)
        send(Intent(Intent.ACTION_SCREEN_OFF))
        send(Intent(Intent.ACTION_SCREEN_ON))
        // The lock animation has played (it has one to play), and the padlock shows.
        assertTrue(OverlayController2.keyguardShown && MyAccesibilityService.lottieView!!.composition != null)
        val padlock = MyAccesibilityService.notchImage as ImageView
        until { padlock.isShown && padlock.drawable != null && padlock.width > 0 }
        // Unlocked with the PIN, the padlock leaves the island.
        keyguard.setKeyguardLocked(false)
        send(Intent(Intent.ACTION_USER_PRESENT))
        pump(8) // past the lock animation's own end
        assertFalse(padlock.isShown)
        keyguard.setKeyguardLocked(true)

        val cameras = app.getSystemService(CameraManager::class.java)
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics().also {
            shadowOf(it).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT) })
        send(Intent(Intent.ACTION_SCREEN_OFF))
        // The system's face unlock takes the front camera (the shadow's own report of a camera in use,
        // which keeps the camera's characteristics readable), then the screen comes on.
        ReflectionHelpers.callInstanceMethod<Unit>(shadowOf(cameras), "triggerOnCameraUnavailable", ClassParameter.from(String::class.java, "1"))
        send(Intent(Intent.ACTION_SCREEN_ON))
        val face = NotchLayoutHolder.notchLottie!!
        until { face.isShown }
        assertTrue(face.composition != null && face.width > 0)

        // The face unlocks the phone: the face view goes and the small island is back.
        keyguard.setKeyguardLocked(false)
        send(Intent(Intent.ACTION_USER_PRESENT))
        until { !face.isShown }
        pump(12) // past the face animation's end and its 3 s fallback
        assertTrue(MyAccesibilityService.holder.getMainView()!!.isShown)
    }

    @Test
    fun theMainScreensStartShowsTheWelcomeOnTheIsland() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Ten seconds on, the island greets the user.
        until { NotchLayoutHolder.notch_l!!.isShown }
        assertShows(textOn(NotchLayoutHolder.notch_l!!, "Welcome to Dynamic Island"))
        // It goes after the pop-up duration, and a low battery shows after it.
        until { !NotchLayoutHolder.notch_l!!.isShown }
        send(battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING))
        send(battery(12, 0, BatteryManager.BATTERY_STATUS_DISCHARGING))
        assertTrue(chargingShown)
        assertEquals("Battery low", NotchLayoutHolder.notchSubtitleView!!.text.toString())
        // Offered again (as on a fresh install), a tap on the island ends it, the quick control off.
        NotchPreferences.setWelcomePopup(app, false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        until { NotchLayoutHolder.notch_l!!.isShown }
        tapIsland()
        assertFalse(NotchLayoutHolder.notch_l!!.isShown)
    }
}

package com.zentenix.notchscreenviex.service

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import app.notch2.CallOverlayController
import app.notch2.IslandAnimator
import app.notch2.NotchController
import app.notch2.NotchManager
import app.notch2.NotchWidthMode
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.utils.NotchPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * The island service as the system runs it: bound and handed a connection, it attaches the notch
 * windows; the notch then takes its widths (original, extra, circle, auto-hide), collapses when
 * idle, and goes away with the service.
 */
@RunWith(RobolectricTestRunner::class)
class IslandServiceTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<MyAccesibilityService>

    private val windows: List<View>
        get() = (org.robolectric.shadow.api.Shadow.extract(MyAccesibilityService.windowManager) as ShadowWindowManagerImpl).views

    @Before
    fun connect() {
        controller = connectIsland()
    }

    @After
    fun disconnect() {
        if (MyAccesibilityService.isRunning()) controller.destroy()
    }

    @Test
    fun connectingAttachesTheNotchAndTheIslandAsTopCentreOverlayWindows() {
        val overlay = MyAccesibilityService.overlayView!!
        val island = MyAccesibilityService.islandView!!
        assertTrue(windows.contains(overlay) && windows.contains(island))
        for (view in listOf(overlay, island)) {
            val params = view.layoutParams as WindowManager.LayoutParams
            assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, params.type)
            assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, params.gravity and (Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        }
        // The notch window is at least as tall as the notch height the user set.
        assertEquals(40, overlay.minimumHeight)
    }

    private fun idleUpdate(state: Int): WindowManager.LayoutParams {
        // The island's own start-up restore, which sets the state too, has run its course.
        awaitIslandSettled()
        val params = MyAccesibilityService.overlayParams!!
        params.x = Int.MIN_VALUE
        params.y = Int.MIN_VALUE
        NotchController.enabled = true
        NotchController.animState = state
        NotchController.lastState = state
        NotchController.startIdleUpdate(app)
        // x and y are written one after the other off the main thread.
        until { params.x != Int.MIN_VALUE && params.y != Int.MIN_VALUE }
        pump(2)
        return params
    }

    @Test
    fun theNotchSitsAtTheUsersPositionAndAsACircleOverTheCamera() {
        AppPreferences.saveInt(app, "x_coordinate", 30)
        AppPreferences.saveInt(app, "y_coordinate", 12)
        for (unfold in listOf(false, true)) {
            if (unfold) NotchPreferences.setNotchPositionXForCameraUnfold(app, -55) else NotchPreferences.setNotchPositionXForCamera(app, -55)
            if (unfold) NotchPreferences.setNotchPositionYForCameraUnfold(app, 7) else NotchPreferences.setNotchPositionYForCamera(app, 7)
        }

        val original = idleUpdate(0)
        assertEquals(30 to 12, original.x to original.y)
        val circle = idleUpdate(-1)
        assertEquals(-55 to 7, circle.x to circle.y)
    }

    @Test
    fun anExtraWideNotchNearTheEdgeIsPulledInToEndAtTheScreenEdge() {
        AppPreferences.saveInt(app, "x_coordinate", 5000)
        val extra = idleUpdate(1)
        val config = NotchManager.defaultConfig
        assertEquals(minOf(config.width, config.height) / 2, extra.x + NotchController.computeExtraWidth() / 2)
        // At original width the stored position is kept as it is.
        assertEquals(5000, idleUpdate(0).x)
    }

    @Test
    fun theWideNotchNarrowsBackWhenTheIdleImageItLastShowedHides() {
        awaitIslandSettled()
        val notch = MyAccesibilityService.state.notchView!!
        val original = AppPreferences.getInt(app, "notchWidth", NotchManager.notchWidth)
        // The idle image is the only view up, on the wide notch.
        MyAccesibilityService.imageView?.visibility = View.VISIBLE
        MyAccesibilityService.imageState = View.VISIBLE
        NotchController.applyState(NotchWidthMode.EXTRA_WIDTH, force = true)
        until { notch.layoutParams.width > original }
        IslandAnimator.hideImage()
        until { notch.layoutParams.width == original }
    }

    @Test
    fun anIslandNeverMovedStaysCentredWhenAFoldableSwitchesScreens() {
        // A fresh settings store: the island was never moved (the store outlives each test in the process).
        AppPreferences::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(AppPreferences, null)
        // A foldable's nearly square inner screen gives way to its tall outer one.
        RuntimeEnvironment.setQualifiers("w360dp-h780dp")
        app.sendBroadcast(Intent(Intent.ACTION_CONFIGURATION_CHANGED))
        until { AppPreferences.getInt(app, "x_coordinate", Int.MIN_VALUE) != Int.MIN_VALUE }
        assertEquals(0, idleUpdate(0).x)
    }

    @Test
    fun stoppingTheServiceRemovesTheWindowsAndResetsTheIsland() {
        val overlay = MyAccesibilityService.overlayView!!
        CallOverlayController.state = 3
        controller.destroy()
        assertFalse(MyAccesibilityService.isRunning())
        assertFalse(windows.contains(overlay))
        assertNull(MyAccesibilityService.overlayView)
        assertNull(MyAccesibilityService.islandView)
        assertEquals(-2, CallOverlayController.state)
    }
}

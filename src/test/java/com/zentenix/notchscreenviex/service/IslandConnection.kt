package com.zentenix.notchscreenviex.service

import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.IAccessibilityServiceClient
import android.accessibilityservice.IAccessibilityServiceConnection
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import androidx.startup.InitializationProvider
import app.notch2.NotchController
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore
import app.notch2.NotificationProcessor
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.utils.NotchPreferences
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

// The island tests' shared steps: the service's work runs partly off the main thread, so each wait
// gives it real time as well as looper time.

internal fun pump(rounds: Int = 1) = repeat(rounds) {
    Thread.sleep(50)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
}

internal fun until(condition: () -> Boolean) {
    repeat(150) { if (condition()) return; pump() }
    assertTrue("timed out", condition())
}

/**
 * A fresh install's settings. The settings store caches its file for the process, and a restore an
 * earlier test's island left pending can load that test's file into an emptied cache, so this
 * test's own file is set in one step.
 */
internal fun freshSettings() =
    NotchPreferences.setPrefs(NotchPreferences(RuntimeEnvironment.getApplication()).openPrefs("time_pref_key"))

/**
 * Waits until the notification processor lets go of its lock. It ends a message's handling on the
 * main thread, and a test that ends before then leaves the lock held for the rest of the process.
 */
internal fun awaitNotificationProcessor() = until { !NotificationProcessor.mutex.isLocked }

/**
 * Waits until the island's restore, reset and idle jobs have ended: they pick its resting look off
 * the main thread, after real time, and would otherwise reach into what a test does next.
 */
internal fun awaitIslandSettled() =
    until { listOf(NotchController.restoreJob, NotchController.resetJob, NotchController.idleJob).none { it?.isActive == true } }

/** A tap on the island, near its left edge or, with [right], its right edge; gives the tap's time. */
internal fun tapIsland(right: Boolean = false): Long {
    val main = MyAccesibilityService.holder.getMainView()!!
    // A user taps the island once it shows: a change of content may hide it for a moment.
    until { main.isShown && main.width > 0 }
    val t = SystemClock.uptimeMillis()
    val x = if (right) main.width - 10f else 10f
    main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0))
    main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10f, 0))
    pump(3)
    return t
}

/**
 * Binds and connects the island service as the system does once the user enables it, with the
 * notification access that alerts and media sessions need when [notificationAccess] is set. Returns
 * once both windows hold their views and the start-up's refresh 3 s later, with the auto-collapse it
 * starts, has run, and the island has settled to the resting look that the collapse picks.
 */
internal fun connectIsland(notificationAccess: Boolean = false): ServiceController<MyAccesibilityService> {
    val app = RuntimeEnvironment.getApplication()
    freshSettings()
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zentenix.notchscreenviex.androidx-startup")
    AppPreferences.setIslandEnabled(app, true)
    if (notificationAccess) Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
        "${app.packageName}/${FloatingNotifService::class.java.name}")
    AppPreferences.saveInt(app, "notchHeight", 40)
    val controller = Robolectric.buildService(MyAccesibilityService::class.java).create()
    IAccessibilityServiceClient.Stub.asInterface(controller.get().onBind(Intent())).init(
        object : IAccessibilityServiceConnection.Default() {
            override fun getServiceInfo() = AccessibilityServiceInfo()
        }, 1, Binder())
    until { MyAccesibilityService.holder.getMainView()?.isAttachedToWindow == true && NotchLayoutHolder.homeLayout?.isAttachedToWindow == true }
    pump(12)
    until { NotchStateStore.hideRunnable.let { it == null || NotchStateStore.hideHandler?.hasCallbacks(it) != true } }
    awaitIslandSettled()
    return controller
}

package com.zentenix.notchscreenviex

import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.IAccessibilityServiceClient
import android.accessibilityservice.IAccessibilityServiceConnection
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Binder
import android.os.Looper
import android.view.View
import androidx.startup.InitializationProvider
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start: runs the app as a device would. The Application starts, the launcher
 * activity follows its route screen by screen, the island service connects as the system
 * connects it once the user enables it, and a screenshot of each screen and of the island is
 * left under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val screens = File("target/screens").apply { mkdirs() }

    @Test
    fun start() {
        // The system starts the manifest's App Startup provider with the process.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zentenix.notchscreenviex.androidx-startup")
        var intent: Intent? = null
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        for (step in 1..6) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            shot(activity.window.decorView, "$step-${activity.javaClass.simpleName}")
            println("screen $step: ${activity.javaClass.name}")
            intent = shadowOf(activity).nextStartedActivity ?: break
            val next = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(next, intent).setup().get()
        }
        // Once the user enables the island, the system binds the service and hands it a connection.
        val controller = Robolectric.buildService(MyAccesibilityService::class.java).create()
        val client = IAccessibilityServiceClient.Stub.asInterface(controller.get().onBind(Intent()))
        client.init(object : IAccessibilityServiceConnection.Default() {
            override fun getServiceInfo() = AccessibilityServiceInfo()
        }, 1, Binder())
        // The service sets itself up off the main thread and attaches its windows on it.
        for (i in 1..50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            if (MyAccesibilityService.overlayView?.isAttachedToWindow == true) break
            Thread.sleep(100)
        }
        MyAccesibilityService.overlayView?.let { shot(it, "island") }
        println("island service connected: ${MyAccesibilityService.isRunning()}")
    }

    private fun shot(view: View, name: String) {
        if (view.width == 0) view.layout(0, 0, 1080, 2340)
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(screens, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

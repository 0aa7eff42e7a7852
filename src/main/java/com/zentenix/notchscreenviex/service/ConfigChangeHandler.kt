/*
 * Reacts to a configuration change by applying the stored rotation setting to NotchLayout,
 * refreshing the notch config from the display and reloading the overlay. The WindowManager is
 * kept in the shared holder, so it is created once and then reused. A notch update is scheduled
 * only when updateFromDisplay returns true, and the overlay reload is always switched to the main
 * thread.
 */
package com.zentenix.notchscreenviex.service

import android.content.Context
import android.view.WindowManager
import app.notch2.NotchLayout
import app.notch2.NotchManager
import app.notch2.NotchStateStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ConfigChangeHandler.kt
 * Handles configuration changes: rotation, WindowManager update,
 * notch scheduling, and overlay reload on Main thread.
 */
suspend fun ConfigChangeHandler(context: Context?, service: MyAccesibilityService) {
    val notchLayout = NotchLayout
    val isRotationEnabled = NotchStateStore.isRotationEnabled(context)
    notchLayout.setRotation(isRotationEnabled)

    // The WindowManager is read from the application context only when the holder has none, so
    // later calls reuse the stored one.
    if (MyAccesibilityService.holder.windowManager == null) {
        val ctx = service.applicationContext
        MyAccesibilityService.holder.windowManager =
            ctx.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    }

    val wm = MyAccesibilityService.holder.windowManager
    if (wm != null && NotchManager.defaultConfig.updateFromDisplay(service, wm)) {
        NotchManager.scheduleNotchUpdate(service.applicationContext)
    }

    withContext(Dispatchers.Main) {
        OverlayReloadTask(service)
    }
}

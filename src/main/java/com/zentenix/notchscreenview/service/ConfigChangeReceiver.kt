/*
 * Handles configuration-change broadcasts for the accessibility service. The work runs in a
 * coroutine on the Default dispatcher. It sets rotation from the stored notch position, then
 * schedules a notch update if the default config allows showing, and only after that shows the
 * overlay on Main.
 */
package com.zentenix.notchscreenview.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.WindowManager
import notch2.IslandPrefs
import notch2.NetworkUtils
import app.notch2.NotchManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ConfigChangeReceiver(private val service: MyAccesibilityService) :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        try {
            if (intent?.action == Intent.ACTION_CONFIGURATION_CHANGED) {
                CoroutineScope(Dispatchers.Default).launch {
                    NetworkUtils.setRotation(IslandPrefs.getSecondRoundNotchPos(context))
                    // Obtains the WindowManager once and caches it in the shared service state. If
                    // the cast fails, it stays null and the show check is skipped.
                    if (MyAccesibilityService.serviceState.windowManager == null) MyAccesibilityService.serviceState.windowManager =
                        (service.applicationContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)
                    MyAccesibilityService.serviceState.windowManager?.let {
                        if (NotchManager.defaultConfig.shouldShow(
                                service,
                                it
                            )
                        ) NotchManager.scheduleNotchUpdate(service.applicationContext)
                    }
                    // Showing the overlay must happen on the main thread, after the checks above
                    // have run.
                    withContext(Dispatchers.Main) {
                        NetworkUtils.showOverlay(
                            service.applicationContext
                        )
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}

/*
 * Reacts to screen-off, user-present and screen-on broadcasts by reposting the work to the main
 * looper, where it updates the service's suppression flag and the overlay and island controllers.
 * Screen-off clears the keyguard flag, sets the overlay flag and stops monitoring; user-present
 * waits 500 ms, shows the island only if the keyguard flag is still clear and the overlay flag
 * still set, then clears the overlay flag; screen-on lifts suppression and starts monitoring when
 * the lock is secure. Other actions are ignored, and a null intent or action returns at once.
 */
package com.zentenix.notchscreenviex.service

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import app.notch2.IslandController
import app.notch2.IslandPrefs
import app.notch2.OverlayController2
import app.notch2.PanelVisibilityController

class ScreenStateReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val action = intent?.action ?: return
            Handler(Looper.getMainLooper()).post {
                when(action) {
                    Intent.ACTION_SCREEN_OFF -> {
                        // The island is suppressed while the screen is off: a front camera opened
                        // then (face unlock) is followed until the screen comes on.
                        MyAccesibilityService.isSuppressed = true
                        OverlayController2.keyguardShown = false
                        // Together with keyguardShown being false, this is the pair the delayed
                        // user-present check needs before it shows the island.
                        OverlayController2.overlayVisible = true
                        IslandController.onUserPresent(context)
                        OverlayController2.stopMonitoring()
                    }

                    Intent.ACTION_USER_PRESENT -> {
                        // A face unlock's view goes with the lock.
                        PanelVisibilityController.hideFaceUnlockPanel()
                        Handler(Looper.getMainLooper()).postDelayed({
                            // The padlock the lock animation left goes once unlocked.
                            MyAccesibilityService.notchImage?.visibility = View.GONE
                            if (!OverlayController2.keyguardShown && OverlayController2.overlayVisible) {
                                IslandController.showIsland(context)
                            }
                            OverlayController2.overlayVisible = false
                            OverlayController2.stopMonitoring()
                            IslandController.onDismissed(context)
                        }, 500)
                    }

                    Intent.ACTION_SCREEN_ON -> {
                        MyAccesibilityService.isSuppressed = false
                        IslandController.onWindowChanged(context)
                        try {
                            // The keyguard manager is looked up once and cached in IslandPrefs for
                            // later screen-on events; a null context or failed cast leaves it
                            // null.
                            if (IslandPrefs.keyguardManager == null) {
                                IslandPrefs.keyguardManager = context?.getSystemService(Context.KEYGUARD_SERVICE) as?
                                        KeyguardManager
                            }
                            val km = IslandPrefs.keyguardManager
                            if (km?.isDeviceSecure == true) {
                                // A null context abandons the posted block here instead of
                                // starting monitoring.
                                OverlayController2.startMonitoring(context ?: return@post)
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
    }
}

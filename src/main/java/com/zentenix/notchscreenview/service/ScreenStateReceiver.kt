/*
 * Reacts to screen-on, screen-off and user-present broadcasts by updating the island overlay and
 * keyguard monitoring. onReceive posts each action to the main looper, where handleScreenAction
 * picks a branch. For user-present, that branch waits a further 500 ms before onUserPresent runs.
 * Screen-off sets overlayVisible true and keyguardShown false; onUserPresent reads those flags to
 * decide whether to show the island, then clears overlayVisible.
 */
package com.zentenix.notchscreenview.service

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import notch.AnimationSettings
import app.notch2.IslandController
import notch.IslandPrefs

class ScreenStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        try {
            val action = intent?.action ?: return
            // Posting to the main looper means every state change below happens on the main
            // thread, and a null intent or action returns early.
            Handler(Looper.getMainLooper()).post { dispatchAction(action, context) }
        } catch (_: Exception) {
        }
    }

    companion object {
        fun dispatchAction(action: String, context: Context?) {
            handleScreenAction(action, context)
        }

        fun handleScreenAction(action: String, context: Context?) {
            when (action) {
                Intent.ACTION_USER_PRESENT -> {
                    // Waits 500 ms after unlock before onUserPresent reads the AnimationSettings
                    // flags.
                    Handler(Looper.getMainLooper()).postDelayed({ onUserPresent(context) }, 500)
                }
                Intent.ACTION_SCREEN_ON -> {
                    IslandController.onWindowChanged(context)
                    try {
                        // The KeyguardManager is fetched once and cached in IslandPrefs; with a
                        // null context it stays null, the secure check below is false and
                        // monitoring is skipped.
                        if (IslandPrefs.keyguardManager == null) {
                            IslandPrefs.keyguardManager =
                                context?.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                        }
                        // Keyguard monitoring starts only when the device has a secure lock and a
                        // context is available.
                        if (IslandPrefs.keyguardManager?.isDeviceSecure == true) {
                            if (context == null) return
                            AnimationSettings.startMonitoring(context)
                        }
                    } catch (_: Exception) {
                    }
                }
                Intent.ACTION_SCREEN_OFF -> {
                    AnimationSettings.keyguardShown = false
                    AnimationSettings.overlayVisible = true
                    IslandController.onUserPresent(context)
                    AnimationSettings.stopMonitoring()
                }
            }
        }

        fun onUserPresent(context: Context?) {
            // The island shows only when keyguardShown is false and overlayVisible is true, for
            // example after a screen-off that set both flags.
            if (!AnimationSettings.keyguardShown && AnimationSettings.overlayVisible) {
                IslandController.showIsland(context)
            }

            // Clearing overlayVisible means a repeated user-present shows nothing until something
            // sets the flag again.
            AnimationSettings.overlayVisible = false
            AnimationSettings.stopMonitoring()
            IslandController.onDismissed(context)
        }
    }
}

/*
 * Resets the stored notch color to black and the text color to white, tints both previews to
 * match, and stores NotchPreferences.getDefaultDuration() as the big notch corner radius. When the
 * service is connected and has an island view, it also moves the overlay and island windows and
 * rebuilds the border animation's colors, width and speed from preferences. It then refreshes the
 * quick settings adapter and re-applies notch and island state. Inner try blocks stop a failure in
 * one service step from skipping the others. The outer try ensures applyNotchBackground and
 * applyNotchStyle still run last.
 */
package com.zentenix.notchscreenview.activity

import android.graphics.Color
import android.graphics.PorterDuff
import app.notch2.NotchController
import app.notch2.NotchManager
import app.notch2.NotchStateStore
import app.notch2.IslandPrefs
import android.widget.ImageView
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.customviews.GradientBorderAnimation
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.activity.DisplayActivity
import com.zentenix.notchscreenviex.service.MyAccesibilityService

// Resets the notch to black with white text, then re-applies the service layout and border animation
suspend fun DisplayActivity.applyNotchColor(yOffset: kotlin.jvm.internal.Ref.IntRef) {
    
        // The color writes and preview tints run even when the service is disconnected; only the
        // block below depends on service state.
        try {
                AppPreferences.saveString(applicationContext, "NotchColor", "#000000")
            // The safe call skips the tint when this view is not found, instead of failing the
            // whole block.
            findViewById<ImageView>(com.zentenix.notchscreenviex.R.id.imgBackColor)?.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN)
                AppPreferences.setNotchTextColor(applicationContext, "#FFFFFF")
            findViewById<ImageView>(com.zentenix.notchscreenviex.R.id.imgFrontColor)?.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN)
            NotchPreferences.setBigNotchCornerRadius(applicationContext, NotchPreferences.getDefaultDuration())

            val serviceState = com.zentenix.notchscreenviex.service.MyAccesibilityService.serviceState

            // This section is gated on islandView, not overlayView, so a connected service without
            // an island view gets no window moves and no state re-apply.
            if (serviceState.isConnected() && serviceState.islandView != null) {
                // Update notch position/style
                try {
                    // Both window moves need windowManager; the border animation steps further
                    // down run even without it.
                    if (serviceState.windowManager != null) {
                        val overlayViewLocal = serviceState.overlayView
                        // The overlay is pinned to x = 0 and y = yOffset.element, using whatever
                        // value the shared IntRef holds when this runs; for example, element 40
                        // places it at y = 40.
                        if (overlayViewLocal != null && serviceState.overlayParams != null) {
                            if (serviceState.overlayParams != null) {
                                serviceState.overlayParams?.x = 0
                            }
                            if (serviceState.overlayParams != null) {
                                serviceState.overlayParams?.y = yOffset.element
                            }
                            if (serviceState.windowManager != null) {
                                serviceState.windowManager?.updateViewLayout(serviceState.overlayView, serviceState.overlayParams)
                            }
                        }

                        val notchViewLocal = serviceState.islandView
                        if (notchViewLocal != null && serviceState.islandParams != null) {
                            if (serviceState.islandParams != null) {
                                serviceState.islandParams?.x = 0
                            }
                            // keyNotchStyle defaults to 1. Style 2 sets the island's y to -8, and
                            // any other value, including the default, sets it to 15.
                            val notchStyle = AppPreferences.getInt(this, "keyNotchStyle", 1)
                            if (notchStyle == 2) {
                                if (serviceState.islandParams != null) {
                                    serviceState.islandParams?.y = -8
                                }
                            } else {
                                if (serviceState.islandParams != null) {
                                    serviceState.islandParams?.y = 15
                                }
                            }
                            if (serviceState.windowManager != null) {
                                serviceState.windowManager?.updateViewLayout(serviceState.islandView, serviceState.islandParams)
                            }
                        }
                    }


                    // Style 1 builds the gradient from the multi-color setting and any other style
                    // from the single-color one. A single unparsable hex entry makes
                    // Color.parseColor throw, which also skips the width and speed updates below.
                    val borderAnimationView = serviceState.borderAnimation
                    if (borderAnimationView != null) {
                        val targetColor: ArrayList<Int>
                        val options = NotchPreferences.getBorderAnimationStyle(applicationContext)
                        if (options == 1) {
                            targetColor = ArrayList<Int>()
                            for (hex in GradientBorderAnimation.parse(AppSettings.getBorderAnimationMultiColor(applicationContext))) {
                                targetColor.add(Color.parseColor(hex))
                            }
                        } else {
                            targetColor = ArrayList<Int>()
                            for (hex in GradientBorderAnimation.parse(AppSettings.getBorderAnimationSingleColor(applicationContext))) {
                                targetColor.add(Color.parseColor(hex))
                            }
                        }
                        borderAnimationView.gradientColors = targetColor.toIntArray()
                    }


                        val localService = com.zentenix.notchscreenviex.service.MyAccesibilityService.serviceState
                        if (localService.borderAnimation != null) {
                            // Width is the stored value divided by 100, times _9sdp, plus _1sdp,
                            // then scaled to 65% when folded. For example, 50 with _9sdp = 27 px
                            // and _1sdp = 3 px gives 0.5 × 27 + 3 = 16.5, or about 10.7 when
                            // folded.
                            localService.borderAnimation?.borderWidth = ((NotchPreferences.getBorderAnimationWidth(applicationContext) / 100.0f) * resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._9sdp) + resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._1sdp)) * (if (NotchManager.isFolded()) 0.65f else 1.0f)
                        }
                        if (localService.borderAnimation != null) {
                            localService.borderAnimation?.speed = NotchPreferences.getBorderAnimationSpeed(applicationContext).toFloat()
                        }
                } catch (e: Exception) {
                }

                // The quick settings refresh has its own try, so a failure here still lets notch
                // and island state be re-applied.
                try {
                    if (com.zentenix.notchscreenviex.service.MyAccesibilityService.serviceState.quickSettingsAdapter != null) {
                        com.zentenix.notchscreenviex.service.MyAccesibilityService.serviceState.quickSettingsAdapter?.refresh()
                    }
                } catch (e: Exception) {
                }


                // No inner try here: if this throws, the island and idle updates are skipped, but
                // the outer catch still lets the final style calls run.
                NotchStateStore.applyNotchState(applicationContext)
                try {
                    // updateIsland(true) runs before startIdleUpdate, so a failure in it skips the
                    // idle update.
                    IslandPrefs.updateIsland(true)
                    NotchController.startIdleUpdate(applicationContext)
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }

    // Runs whether or not the service was connected, after every stored color change above.
    applyNotchBackground()
    applyNotchStyle()
}

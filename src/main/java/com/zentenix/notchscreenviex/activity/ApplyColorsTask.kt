/*
 * Resets the notch to a black background with white text, saves both colors and tints the two
 * preview swatches, then resets the big notch corner radius in preferences. If the accessibility
 * service holder reports it is running and has an island view, the code then updates the live
 * windows: it moves both overlay windows, pushes the saved border animation colors, width and
 * speed, refreshes quick settings, reapplies the notch state and restarts idle updates. The
 * activity's background and style are reapplied at the end even when any earlier step throws.
 */
package com.zentenix.notchscreenviex.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.widget.ImageView

import app.notch2.NotchController
import app.notch2.IslandPrefs
import app.notch2.NotchStateStore
import app.notch2.NotchManager
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.customviews.GradientBorderAnimation
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.intuit.sdp.R
import kotlin.jvm.internal.Ref.IntRef

/**
 * yOffset is read only when the overlay is repositioned, so any value the caller writes to it
 * before then is used.
 */
class ApplyColorsTask(
    private val activity: DisplayActivity,
    private val yOffset: IntRef
) {
    suspend fun execute() {
        try {
            AppPreferences.saveString(activity.applicationContext, "NotchColor", "#000000")
            // SRC_IN keeps the swatch's alpha shape and fills it with the filter color, so the
            // preview matches the saved hex.
            activity.findViewById<ImageView>(com.zentenix.notchscreenviex.R.id.imgBackColor)?.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN)
            AppPreferences.setNotchTextColor(activity.applicationContext, "#FFFFFF")
            activity.findViewById<ImageView>(com.zentenix.notchscreenviex.R.id.imgFrontColor)?.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN)
            NotchPreferences.setBigNotchCornerRadius(activity.applicationContext, NotchPreferences.getDefaultDuration())
            val holder = MyAccesibilityService.holder
            // When the service is not running or has no island view, only the saved preferences
            // change, plus the activity refresh at the end.
            if (holder.isRunning() && holder.islandView() != null) {
                try {
                    // Reposition both overlay windows
                    if (holder.windowManager() != null) {
                        if (holder.overlayView() != null && holder.overlayParams() != null) {
                            holder.overlayParams()?.x = 0
                            holder.overlayParams()?.y = yOffset.element
                            holder.windowManager()?.updateViewLayout(holder.overlayView(), holder.overlayParams())
                        }
                        
                        if (holder.islandView() != null && holder.islandParams() != null) {
                            holder.islandParams()?.x = 0
                            // Notch style 2 puts the island at y = -8; any other stored value puts
                            // it at y = 15, including the default 1 used when the key is missing.
                            if (AppPreferences.getInt(activity, "keyNotchStyle", 1) == 2) {
                                holder.islandParams()?.y = -8
                            } else {
                                holder.islandParams()?.y = 15
                            }
                            holder.windowManager()?.updateViewLayout(holder.islandView(), holder.islandParams())
                        }
                    }

                    val animation = holder.borderAnimation
                    if (animation != null) {
                        // Style 1 reads the multi-color setting and any other style reads the
                        // single-color one. An entry that Color.parseColor rejects throws, and the
                        // inner catch then also skips the width and speed updates.
                        val colorStrings = if (NotchPreferences.getBorderAnimationStyle(activity.applicationContext) == 1) {
                            GradientBorderAnimation.parse(AppSettings.getBorderAnimationMultiColor(activity.applicationContext)).map { Color.parseColor(it) }
                        } else {
                            GradientBorderAnimation.parse(AppSettings.getBorderAnimationSingleColor(activity.applicationContext)).map { Color.parseColor(it) }
                        }
                        animation.gradientColors = colorStrings.toIntArray()
                    }
                    
                    val holder2 = MyAccesibilityService.holder
                    val borderAnimation = holder2.borderAnimation
                    if (borderAnimation != null) {
                        val widthDp = NotchPreferences.getBorderAnimationWidth(activity.applicationContext)
                        // For example, with a width setting of 50, _9sdp = 27px and _1sdp = 3px,
                        // the width is 0.5 × 27 + 3 = 16.5px, or 16.5 × 0.65 ≈ 10.7px when folded.
                        val widthPx = (widthDp / 100.0f * activity.resources.getDimensionPixelSize(R.dimen._9sdp) + activity.resources.getDimensionPixelSize(R.dimen._1sdp)) * (if (NotchManager.isFolded()) 0.65f else 1.0f)
                        borderAnimation.borderWidth = widthPx
                    }
                    
                    holder2.borderAnimation?.speed = NotchPreferences.getBorderAnimationSpeed(activity.applicationContext).toFloat()
                } catch (e: Exception) { }
                
                try {
                    MyAccesibilityService.holder.quickSettingsAdapter?.refresh()
                } catch (e: Exception) { }
                
                // This call sits outside the inner tries, so if it throws, the island update is
                // skipped and control goes straight to the activity refresh.
                NotchStateStore.applyNotchState(activity.applicationContext)
                try {
                    IslandPrefs.updateIsland(true)
                    NotchController.startIdleUpdate(activity.applicationContext)
                } catch (e: Exception) { }
            }
        } catch (e: Exception) { }
        // These run after every catch, so the activity's styling is applied even if the service
        // work failed.
        activity.applyNotchBackground()
        activity.applyNotchStyle()
    }
}

/*
 * Sizes the notch views. animateHeight tweens a RelativeLayout's layout height over 200 ms,
 * applying each frame through updateLayoutHeight. The set…Height methods instead jump the dock
 * motion, quick and small call-wave views held in NotchLayoutHolder straight to a height scaled by
 * NotchManager.scaleIntForFold. The two calculate methods raise the level to at least 2 and pass
 * it to FontDimens.resolveDimenId, whose last flag comes from canShowIsland unless landscape or
 * forceMain turns it off.
 */
package app.notch2

import android.animation.ValueAnimator
import android.content.Context
import android.widget.RelativeLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import app.recorder.AccessibilityChecker
import com.zentenix.notchscreenviex.helpers.AdBannerManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings

object NotchLayoutAnimator {

    fun updateLayoutHeight(target: RelativeLayout, value: ValueAnimator) {
        // The animator is built with ofInt, so the animated value is an Int and the cast holds.
        // The params are changed in place, and requestLayout makes the new height take effect.
        val newHeight = value.getAnimatedValue() as Int
        val params = target.getLayoutParams()
        params.height = newHeight
        target.requestLayout()
    }

    fun animateHeight(target: RelativeLayout?, desiredHeight: Int) {
        if (target != null) {
            try {
                val params = target.getLayoutParams()
                // A view without layout params starts from 0. When the heights already match, no
                // animator is created, so a repeated call with the same target does nothing.
                val currentHeight = params?.height ?: 0
                if (currentHeight != desiredHeight) {
                    val animator = ValueAnimator.ofInt(currentHeight, desiredHeight)
                    animator.addUpdateListener { updateLayoutHeight(target, it) }
                    animator.setDuration(200L)
                    animator.start()
                }
            } catch (_: Exception) {
            }
        }
    }

    fun calculateHeight(
        isLandscape: Boolean = false,
        context: Context,
        level: Int
    ): Int {
        // Levels below 2 are raised to 2; for example, level 0 or -5 resolves as 2. The third
        // argument is true here and false in calculateHeightWithOptions, and in landscape the last
        // flag is false whatever canShowIsland returns.
        val clamped = kotlin.math.max(2, level)
        return FontDimens.resolveDimenId(
            context,
            clamped,
            true,
            !isLandscape && canShowIsland()
        )
    }

    fun canShowIsland(): Boolean {
        // True only when accessibility is enabled or ads are cached, the island feature is on, and
        // all three context checks return false. Every check reads the service's context, which
        // may be null.
        return ((AccessibilityChecker.isEnabled(MyAccesibilityService.getContext())
                || AdBannerManager.cachedAds.isNotEmpty())
                && MyAppIsland.isFeatureEnabled()
                && !AppSettings.isAnyFeatureEnabled(MyAccesibilityService.getContext())
                && !NotchPreferences.hasPremiumAccess(MyAccesibilityService.getContext())
                && !MyAppIsland.isCountryAllowed(MyAccesibilityService.getContext()))
    }

    fun setMotionLayoutHeight(height: Int) {
        run {
            val params = NotchLayoutHolder.getDockMotion()?.getLayoutParams()
            // The height is scaled before it is written. The two setters below follow the same
            // steps and differ only in which held view they resize.
            params?.height = NotchManager.scaleIntForFold(height)
        }
        // A cast to MotionLayout? succeeds on null, so when no dock view is held nothing is laid
        // out.
        val motionLayout = NotchLayoutHolder.getDockMotion() as MotionLayout?
        if (motionLayout != null) {
            motionLayout.requestLayout()
        }
    }

    fun setPrimaryLayoutHeight(height: Int) {
        run {
            val params = NotchLayoutHolder.getQuickLayout()?.getLayoutParams()
            params?.height = NotchManager.scaleIntForFold(height)
        }
        val layout = NotchLayoutHolder.getQuickLayout() as RelativeLayout?
        if (layout != null) {
            layout.requestLayout()
        }
    }

    fun setSecondaryLayoutHeight(height: Int) {
        run {
            val params = NotchLayoutHolder.getSmallCallWaveLayout()?.getLayoutParams()
            params?.height = NotchManager.scaleIntForFold(height)
        }
        val layout = NotchLayoutHolder.getSmallCallWaveLayout() as RelativeLayout?
        if (layout != null) {
            layout.requestLayout()
        }
    }

    fun calculateHeightWithOptions(
        context: Context,
        level: Int,
        isExtended: Boolean,
        forceMain: Boolean = false
    ): Int {
        val clamped = kotlin.math.max(2, level)
        // With forceMain true the last flag is false regardless of canShowIsland; otherwise it
        // follows canShowIsland.
        return FontDimens.resolveDimenId(
            context,
            clamped,
            false,
            !forceMain && canShowIsland()
        )
    }
}

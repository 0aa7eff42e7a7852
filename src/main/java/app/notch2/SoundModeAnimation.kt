/*
 * Plays the notch transition for a ringer-mode change given as a string. It stamps the preview
 * time, resizes the layout and pins the main motion layout to its end state. It then may collapse
 * the rounded clip notch onto the silent-alert views. Afterwards it hides the big view and
 * finishes the animation on the layout picked by the mode. Being a suspend function, it can pause
 * while the preference check runs on the IO dispatcher.
 */
package app.notch2

import android.view.View
import android.os.SystemClock
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.intuit.sdp.R as SdpR
import app.animation.AnimationType
import app.recorder.AnimEndState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object SoundModeAnimation {
    suspend internal operator fun invoke(soundMode: String) {
        // Uses elapsedRealtime, which counts from boot and is unaffected by wall-clock changes.
        CallSessionManager.lastPreviewTime = SystemClock.elapsedRealtime()
        CallSessionManager.animateLayoutSize()
        
        val motionLayout = NotchLayoutHolder.notchMotionLayout
        // Jumps straight to the end constraint set only when a layout exists and sits in some
        // other state; with a null layout the safe call below does nothing.
        if (motionLayout == null || motionLayout.currentState != R.id.end) {
            NotchLayoutHolder.notchMotionLayout?.setState(R.id.end, -1, -1)
        }
        
        val service = MyAccesibilityService.Companion
        
        // Shape 0 or mode 0 always animates without reading preferences; otherwise animation needs
        // either auto preference on, read on the IO dispatcher before execution resumes here.
        val shouldAnimate = if (service.getNotchShape() == 0 || service.getNotchMode() == 0) {
            true
        } else {
            withContext(Dispatchers.IO) { SoundModeVisibilityCheck() }
        }
        
        if (shouldAnimate) {
            val context = service.getContext()
            val clipLayout = service.getRoundedClipLayout()
            NotchAnimator.animateClipNotch(
                context = context,
                relativeLayout = NotchLayoutHolder.notchRelativeLayout,
                motionLayout = NotchLayoutHolder.notchMotionLayout,
                clipLayout = clipLayout,
                innerExpandedLayoutId = R.id.layoutSilentAlert,
                innerCollapsedLayoutId = R.id.bgSilentLayout,
                parentCollapsedLayoutId = R.id.backParentSmall,
                heightDimenId = SdpR.dimen._30sdp,
                paddingHorizontalNormal = SdpR.dimen._50sdp,
                paddingHorizontalSmall = SdpR.dimen._50sdp,
                disableMotionOnEnd = false,
                type = AnimationType.ANIM_TO_COLLAPSE
            )
        }
        
        // Runs whether or not the clip animation ran; the mode match that follows is exact and
        // case-sensitive, so any other string finishes no layout.
        NotchLayoutHolder.setBigVisibility(View.GONE)
        
        // Show the layout that matches the new ringer mode
        when (soundMode) {
            "Silent" -> NotchAnimator.finishNotchAnimation(
                motionLayout = NotchLayoutHolder.notchMotionLayout,
                miniPlayerLayout = NotchLayoutHolder.waveCallLayout,
                expandedLayout = NotchLayoutHolder.notchRelativeLayout,
                visibility = NotchLayoutHolder.shortcutVisibility,
                finalState = AnimEndState.COMPLETED
            )
            "Ring" -> NotchAnimator.finishNotchAnimation(
                motionLayout = NotchLayoutHolder.notchMotionLayout,
                miniPlayerLayout = NotchLayoutHolder.ongoingWaveLayout,
                expandedLayout = NotchLayoutHolder.notchRelativeLayout,
                visibility = NotchLayoutHolder.shortcutVisibility,
                finalState = AnimEndState.COMPLETED
            )
            "Vibrate" -> NotchAnimator.finishNotchAnimation(
                motionLayout = NotchLayoutHolder.notchMotionLayout,
                miniPlayerLayout = NotchLayoutHolder.notchFullLayout,
                expandedLayout = NotchLayoutHolder.notchRelativeLayout,
                visibility = NotchLayoutHolder.shortcutVisibility,
                finalState = AnimEndState.COMPLETED
            )
        }
    }
}

/*
 * Drives one notch card's MotionLayout through its hooks, each gated by the AnimEndState the
 * listener was built with. At start it drops the hardware layer and may hide hiddenView. In the
 * second half of a transition leaving end, it sets the card's corner radius and resizes the image.
 * On completion at start, it rewires the transition to start→end, clears panel flags, and hides
 * the NotchLayoutHolder view paired with currentLayout unless the completing MotionLayout is that
 * view's own motion. It then schedules an auto-expand check and a refresh, and resets per-layout
 * animations. Shared state lives in NotchLayoutHolder, NotchPanelState and the other singletons;
 * the listener keeps only its constructor values.
 */
package app.notch2

import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import app.recorder.AnimEndState
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.serviceutils.WelcomeViewManager
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.notch2.NotchWidthMode

/**
 * MotionLayout TransitionListener that applies animation results and state
 * updates when a notch transition progresses.
 */
class CardTransitionListener(
    private val state: AnimEndState,
    private val hiddenView: View?,
    private val cardView: CardView?,
    private val startSize: Int,
    private val endSize: Int,
    private val imageView: ImageView?,
    private val currentLayout: RelativeLayout?,
) : MotionLayout.TransitionListener {

    override fun onTransitionStarted(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int,
    ) {
        // Each start switches the MotionLayout to LAYER_TYPE_NONE, so the transition draws without
        // an offscreen layer.
        motionLayout?.setLayerType(View.LAYER_TYPE_NONE, null)
        // Only a START_PROGRESS_COMPLETED listener hides hiddenView, and only when the transition
        // is heading to the start set.
        if (state == AnimEndState.START_PROGRESS_COMPLETED && endId == R.id.start) {
            hiddenView?.visibility = View.GONE
        }
    }

    override fun onTransitionChange(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int,
        progress: Float,
    ) {
        // Acts only for PROGRESS_COMPLETED listeners, on transitions whose start set is end, from
        // progress 0.5 on. Because this hook fires per frame, the radius and image size are
        // re-applied on every frame past the half-way point.
        if (state != AnimEndState.PROGRESS_COMPLETED || progress < 0.5f || startId != R.id.end) {
            return
        }
        cardView?.let {
            // Rotation enabled picks the 30sdp radius, disabled picks 6sdp. A null service context
            // gives 0 as the input to scaleIntForFold.
            val cornerRadiusDimension = if (NotchPreferences.isRotationEnabled(MyAccesibilityService.serviceState.getServiceContext())) {
                MyAccesibilityService.serviceState.getServiceContext()?.resources?.getDimensionPixelSize(com.intuit.sdp.R.dimen._30sdp) ?: 0
            } else {
                MyAccesibilityService.serviceState.getServiceContext()?.resources?.getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp) ?: 0
            }
            val scaledCornerRadius = NotchManager.scaleIntForFold(cornerRadiusDimension)
            it.radius = scaledCornerRadius.toFloat()
        }
        // Both sizes must be positive. The image becomes a square whose side is the difference,
        // e.g. startSize 80 and endSize 120 give 40 by 40.
        if (startSize > 0 && endSize > 0) {
            val expandedSize = endSize - startSize
            val layoutParams = imageView?.layoutParams?.let {
                it.width = expandedSize
                it.height = expandedSize
                it
            }
            // Assigning the mutated params back makes the view request a new layout with the new
            // size.
            imageView?.layoutParams = layoutParams
        }
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        // Completion is ignored for any other AnimEndState, which also skips the AlarmSync check
        // at the end.
        if (state !in listOf(AnimEndState.COMPLETED, AnimEndState.PROGRESS_COMPLETED, AnimEndState.START_PROGRESS_COMPLETED)) return
        // Everything down to setRunning(false) happens only when the transition settled on start;
        // other end states reach only the AlarmSync check below.
        if (currentId == R.id.start) {
            val controller = NotchLayoutHolder
            // The transition is set first so that progress 0 places the layout at the start of the
            // new start→end transition, ready to expand again.
            motionLayout?.setTransition(R.id.start, R.id.end)
            NotchAnimator.setTargetId(R.id.start)
            motionLayout?.progress = 0f
            // While the quick layout is still on screen, the quick panel is reset only if the
            // holder's stored quick visibility is not VISIBLE. The quick panel, call card and
            // stand-by flags are cleared either way.
            if (controller.getQuickLayout()?.visibility == View.VISIBLE) {
                if (controller.getQuickVisibility() != View.VISIBLE) {
                    NotchPanelState.resetQuickPanel()

                }
                NotchPanelState.setQuickPanelEnabled(false)
                NotchPanelState.setCallCardEnabled(false)
                NotchPanelState.setStandByEnabled(false)
            }
            // Same pattern for the small-call wave layout: the digital panel is reset only if the
            // stored digital visibility is not VISIBLE, then four panel flags are cleared.
            if (controller.getSmallCallWaveLayout()?.visibility == View.VISIBLE) {
                if (controller.getDigitalVisibility() != View.VISIBLE) {
                    NotchPanelState.resetDigitalPanel()
                }
               NotchPanelState.setQuickPanelEnabled(false)
                NotchPanelState.setStandByEnabled(false)
                NotchPanelState.setNotchTopEnabled(false)
                NotchPanelState.setDigitalEnabled(false)
            }
            if (controller.getTeam2Name()?.visibility == View.VISIBLE) {
                NotchPanelState.setAnalogEnabled(false)
            }
            // The charging view is hidden on the main thread only when the small charging view is
            // not marked shown and the call state is idle. During a ringing or off-hook call
            // nothing is hidden.
            if (!NotchPanelState.isSmallChargingShown() &&
                MyAccesibilityService.serviceState.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                CoroutineScope(Dispatchers.Main).launch {
                    IslandAnimator.hideChargingView()
                }
            }
            // Each check below compares by reference. It hides the holder view tied to
            // currentLayout unless the MotionLayout that completed is that layout's own motion.
            // For example, with currentLayout as the Team2Name layout and the Team1Name motion
            // completing, nothing is hidden. The checks are independent ifs, not else-ifs.
            if (currentLayout === controller.getTeam2Name()
                && motionLayout !== controller.getTeam1Name()
            ) {
                controller.setTeam2Visibility(View.GONE)
            }
            if (currentLayout === controller.getHomeLayout()
                && motionLayout !== controller.getDockMotion()
            ) {
                controller.setNotchVisibility(View.GONE)
            }


            if (currentLayout === controller.getContainerLayout()
                && motionLayout !== controller.getNotifMotion()
            ) {
                controller.setContainerVisibility(View.GONE)
            }
            if (currentLayout === controller.getExpiryLayout()
                && motionLayout !== controller.getWeatherMotion()
            ) {
                controller.setNotchHeight2(View.GONE)
            }
            if (currentLayout === controller.getNotchLayout()
                && motionLayout !== controller.getSecondaryNotchMotion()
            ) {
                controller.setNotchLayoutVisibility(View.GONE)
            }


            if (currentLayout === controller.getQuickLayout()
                && motionLayout !== controller.getAnalogStandByMotion()
            ) {
                controller.setQuickVisibility(View.GONE)
            }


            if (currentLayout === controller.getSmallCallWaveLayout()
                && motionLayout !== controller.getSmallCallMotionLayout()
            ) {
                controller.setNotchVisibility2(View.GONE)
            }


            // The left layout is hidden only when neither of the two listed motions is the one that
            // completed.
            if (currentLayout === controller.getLeftLayout()
                && (motionLayout !== controller.getSettingsMotion() && motionLayout !== controller.getNotchRateMotion())
            ) {
                controller.setAlarmState(View.GONE)
            }

            if (currentLayout === controller.getSmallCallRootLayout()
                && motionLayout !== controller.getMainMotion()
            ) {
                controller.setNotifVisibility(View.GONE)
            }
            if (currentLayout === controller.getVoiceLayout()
                && motionLayout !== controller.getNowPlayingMotion()
            ) {
                controller.setVisibilityT9(View.GONE)
            }
            if (currentLayout === controller.getNotchRelativeLayout()
                && motionLayout !== controller.getNotchMotionLayout()
            ) {
                controller.setBigVisibility(View.GONE)
            }
            if (currentLayout === controller.getNotchBottom()
                && motionLayout !== controller.getCallMotionLayout2()
            ) {
                controller.setNotchBottomVisibility(View.GONE)
            }
            if (currentLayout === controller.getNotchBody()
                && motionLayout !== controller.getOtherCallMotionLayout()
            ) {
                controller.setNotchBodyVisibility(View.GONE)
            }
            // As with the left layout, two motions are exempt here and either one keeps the view
            // visible.
            if (currentLayout === controller.getNotifContentLayout()
                && (motionLayout !== controller.getCenterMotionLayout() && motionLayout !== controller.getBottomMotionLayout())
            ) {
                controller.setOngoingVisibility(View.GONE)
            }
            // Two exempt motions again: the other-call wave and the other-call end motion.
            if (currentLayout === controller.getFlexWrapper()
                && (motionLayout !== controller.getOtherCallWaveMotionLayout() && motionLayout !== controller.getOtherCallEndMotionLayout())
            ) {
                controller.setOtherCallVisibility(View.GONE)
            }
            if (currentLayout === controller.getDisplayMode()
                && motionLayout !== controller.getNotchMotion()
            ) {
                controller.setRecordingVisibility(View.GONE)
            }
            if (currentLayout === controller.getNotchBackgroundLayout()
                && motionLayout !== controller.getCallMotionLayout()
            ) {
                controller.setNotchVisibility3(View.GONE)
            }
            if (currentLayout === controller.getSideRelativeLayout()
                && motionLayout !== controller.getSecondaryMotionLayout()) {
                controller.setExtraVisibility(View.GONE)
            }
            if (currentLayout === controller.getAnalogStandByVisibleLayout()
                && motionLayout !== controller.getTxtCricBigLive()
            ) {
                controller.setVisibilityC(View.GONE)
            }
            if (currentLayout === controller.getMainRelativeLayout()
                && motionLayout !== controller.getNotifMotionLayout()
            ) {
                controller.setExtraVisibility2(View.GONE)
            }

            if (currentLayout === controller.getNotifCardLayout()
                && motionLayout !== controller.getToggleMotionLayout()
            ) {
                controller.setStopVisibility(View.GONE)
            }
            if (currentLayout === controller.getNotifTopLayout()
                && motionLayout !== controller.getMainMotionLayout()
            ) {
                controller.setDisplayMode(View.GONE)
            }
            if (currentLayout === controller.getCenterRelativeLayout()
                && motionLayout !== controller.getExpandMotionLayout()
            ) {
                controller.setPanelMode(View.GONE)
            }
            if (currentLayout === controller.getFeatureHighlightsBg()
                && motionLayout !== controller.getSecondaryMotion()
            ) {
                controller.setNotchHeightSpec(View.GONE)
            }
            if (currentLayout === controller.getDigitalStandByLayout()
                && motionLayout !== controller.getMainMotionLayout2()
            ) {
                controller.setNotchTopMargin(View.GONE)
            }
            if (currentLayout === controller.getSmallCallLayout()
                && motionLayout !== controller.getNotchMotionLayout2()
            ) {
                controller.setAnalogVisibility(View.GONE)
            }
            if (currentLayout === controller.getScoreHelper()
                && motionLayout !== controller.getMainMotionLayout3()
            ) {
                controller.setTitleVisibility(View.GONE)
            }
            if (currentLayout === controller.getNotchTopLayout()
                && motionLayout !== controller.getMainMotionLayout4()
            ) {
                controller.setNotchBottomMargin(View.GONE)
            }

            // After a short delay, re-apply the extra-width state when auto expansion is enabled
            CoroutineScope(Dispatchers.IO).launch {
                // The check runs 200 ms after completion on an IO thread, so it reads the
                // preference and panel state as they are at that moment rather than at completion.
                delay(200L)
                val enabled = NotchPreferences.isAutoSmallNotchExpand(MyAccesibilityService.serviceState.getServiceContext())
                val isShown = IslandAnimator.canShowIsland()
                // Extra width is applied only when auto expand is on, the island can be shown, and
                // no panel is hidden. animState is zeroed first, and only applyState switches to
                // the main thread.
                if (enabled && isShown && !PanelVisibilityController.anyPanelHidden()) {
                    NotchController.animState = 0
                    withContext(Dispatchers.Main) {
                        NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
                    }
                }
            }
            // currentLayout is refreshed after 150 ms, and the big-notch flag is set no matter
            // which layout completed.
            currentLayout?.let { NotchAnimator.postViewRefreshDelayed(it, 150L) }
            NotchPanelState.setBigNotchEnabled()
            // For the Team2Name layout the main rotation is stopped. If MediaArtUpdater.dismissed
            // is set, the call run animation is rewound to 0 and paused, and the flag is cleared.
            // Any exception in that step is swallowed.
            if (currentLayout === controller.getTeam2Name()) {
                RotationAnimator.INSTANCE.stopMainRotation(false)
                try {
                    if (MediaArtUpdater.dismissed) {
                        val runAnim = controller.getCallRunAnimation()
                        runAnim?.progress = 0f
                        controller.getCallRunAnimation()?.pauseAnimation()
                        MediaArtUpdater.dismissed = false

                    }
                } catch (_: Exception) {
                }
            }
            // Each of the following checks resets the animation owned by the layout this listener
            // serves.
            if (currentLayout === controller.getNotchLayout()) {
                WelcomeViewManager.resetWelcome()
            }
            if (currentLayout === controller.getExpiryLayout()) {
                LottieController.INSTANCE.resetLottie()
            }

            if (currentLayout === controller.getCenterRelativeLayout()) {
                OverlayController2.resetAnimation()
            }
            // The weather animation is always reset here, and re-synced only when its default
            // visibility is VISIBLE.
            if (currentLayout === controller.getNotifCardLayout()) {
                WeatherIslandManager.resetActiveAnimation()
                if (WeatherIslandManager.defaultVisibility == View.VISIBLE) {
                    WeatherIslandManager.syncVisibleAnimationIfNeeded()
                }
            }
            if (currentLayout === controller.getNotifTopLayout()) {
                ConfigStore.hideFeature()
            }
            // Clearing the running flag is the last step of the start-state branch.
            NotchAnimator.setRunning(false)
        }

        // Runs for every accepted completion, not only those ending on start; exceptions from the
        // alarm sync are swallowed.
        try {
            if (currentLayout === NotchLayoutHolder.getCenterRelativeLayout()) {
                AlarmSync.syncAlarm()
            }
        } catch (_: Exception) {
        }
    }

    override fun onTransitionTrigger(
        motionLayout: MotionLayout?, triggerId: Int,
        positive: Boolean, progress: Float
    ) {
    }
}

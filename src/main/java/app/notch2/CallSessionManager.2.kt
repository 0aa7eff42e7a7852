package app.notch2

import android.os.SystemClock
import app.notch2.animation.AnimationType
import app.recorder.AnimEndState
import app.state.AppState
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.intuit.sdp.R.dimen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Collapse transitions for the notch feature highlights and weather layouts.
 */
object CallSessionManager {

    /**
     * Orchestrates a collapse transition for the feature highlights layout to its end state.
     *
     * Validates multiple conditions across async contexts before applying layout changes
     * to specific UI components.
     */
    suspend fun featureHighlightsCollapse() {
        lastCleanupTime = SystemClock.elapsedRealtime()

        animateLayoutSize()

        // Attempts to move the MotionLayout to the END state if not already there
        NotchLayoutHolder.instance.let {
            // Only the END state is set, with -1 for both width and height; if mainMotionLayout is
            // null both lines do nothing.
            if (it.mainMotionLayout?.currentState != R.id.end) {
                it.mainMotionLayout?.setState(R.id.end, -1, -1)
            }
        }

        // Checks service state and preference checks to determine whether to collapse
        val shouldCollapse = MyAccesibilityService.serviceState.let { state ->
            !notifActive ||
                    state.primaryState == 0 ||
                    state.secondaryState == 0 ||
                    // Executes first async state check on IO dispatcher
                    withContext(Dispatchers.IO) { primaryStateCheck() } ||
                    // Executes secondary async state check on IO dispatcher
                    withContext(Dispatchers.IO) { secondaryStateCheckAlt() }
        }

        // When shouldCollapse is false the collapse layout is skipped, but the flag update,
        // display mode change and finishCollapse below still run.
        if (shouldCollapse) {
            // Collapses feature highlight UI components using aggregated context and views
            MyAccesibilityService.serviceState.run {
                NotchLayoutHolder.instance.run {
                    // The three dimen values give the collapsed size and margins; the trailing
                    // zeros leave the remaining size and offset slots unset.
                    NotchAnimator.applyCollapseLayout(
                        context, notifTopLayout, null, null, mainMotionLayout, clipLayout,
                        // References ID for Feature Highlights layout
                        R.id.layoutFeatureHighlights,
                        // References ID for Feature Highlights background layout view
                        R.id.bgFeatureHighlightsLayout,
                        0, R.id.backParentSmall,
                        0,
                        dimen._156sdp, dimen._7sdp, dimen._7sdp,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        false,
                        AnimationType.ANIM_TO_COLLAPSE, null
                    )
                }
            }
        }

        // Set after the check, so this call's decision uses the value notifActive had on entry;
        // every later call starts from true.
        notifActive = true
        NotchLayoutHolder.instance.run { setDisplayMode(8) }

        // Finalizes collapse animation using accumulated view references and state
        NotchLayoutHolder.instance.run {
            // Always runs with COMPLETED, whether or not the collapse layout above was applied.
            NotchAnimator.finishCollapse(
                mainMotionLayout, notchRelativeLayout, notifTopLayout, stopWatchVisibility,
                // Current animation end state
                AnimEndState.COMPLETED, null, null, null, 0
            )
        }
    }

    // Auto-hide and small-notch preference checks
    private suspend fun featureHighlightsPermissionCheck(): Boolean =
        MyAccesibilityService.serviceState.context.let { ctx ->
            NotchPreferences.isAutoHideAtUnused(ctx) || NotchPreferences.isAutoSmallNotchExpand(ctx)

        }

    /**
     * Same two-preference OR as featureHighlightsPermissionCheck; true if either preference is on.
     */
    private suspend fun overlayPermissionCheck2(): Boolean =
        MyAccesibilityService.serviceState.context.let { ctx ->
          NotchPreferences.isAutoHideAtUnused(ctx) || NotchPreferences.isAutoSmallNotchExpand(ctx)
        }

    private suspend fun windowPermissionCheck(): Boolean =
        MyAccesibilityService.serviceState.context.let { ctx ->
            NotchPreferences.isAutoHideAtUnused(ctx) || NotchPreferences.isAutoSmallNotchExpand(ctx)
        }

    /**
     * Reads only the auto small-notch expand preference, not auto-hide.
     */
    private suspend fun serviceEnabledCheck(): Boolean {
        return MyAccesibilityService.serviceState.context.let { ctx ->
            NotchPreferences.isAutoSmallNotchExpand(ctx)
        }
    }

    private suspend fun serviceStateCheck(): Boolean =
        MyAccesibilityService.serviceState.context.let { ctx ->
            NotchPreferences.isAutoHideAtUnused(ctx) || NotchPreferences.isAutoSmallNotchExpand(ctx)

        }

    private suspend fun animationPermissionCheck(): Boolean =
        MyAccesibilityService.serviceState.context.let { ctx ->
            NotchPreferences.isAutoHideAtUnused(ctx) || NotchPreferences.isAutoSmallNotchExpand(ctx)
        }

    suspend fun weatherCollapse() {
        setLastSetupTime(SystemClock.elapsedRealtime())
        animateLayoutSize()

        NotchLayoutHolder.instance.apply {
            if (toggleMotionLayout?.currentState != R.id.end) {
                toggleMotionLayout?.setState(R.id.end, -1, -1)
            }
        }

        // Same order as in featureHighlightsCollapse: the two preference reads on IO are reached
        // only while musicActive is true and neither service state is 0.
        val shouldCollapse = MyAccesibilityService.serviceState.let { s ->
            if (!musicActive) true
            else if (s.primaryState == 0 || s.secondaryState == 0) true
            else if (withContext(Dispatchers.IO) { weatherServiceCheck() }) true
            else withContext(Dispatchers.IO) { weatherPermissionCheck() }
        }

        if (shouldCollapse) {
            MyAccesibilityService.serviceState.run {
                NotchLayoutHolder.instance.run {
                    // Unlike the feature highlights collapse, this also passes
                    // AppState.squareImage and the large weather image ID, with extra dimen values
                    // for the image size and offsets.
                    NotchAnimator.applyCollapseLayout(
                        context, notifCardLayout, null, AppState.squareImage, toggleMotionLayout, clipLayout,
                        R.id.layoutWeather, R.id.bgWeatherLayout, R.id.imgBigCurrentWeather,
                        R.id.backParentSmall, dimen._8sdp, dimen._140sdp,
                        dimen._7sdp, dimen._7sdp, dimen._40sdp, dimen._40sdp,
                        dimen._25sdp, dimen._40sdp,0,0, 0, 0, 0, 0, 0, 0, 0, 0,
                        false, AnimationType.ANIM_TO_COLLAPSE, null
                    )
                }
            }
        }

        // As with notifActive, this is set after the decision, so only the first check after it
        // was false can skip straight to the preference reads.
        musicActive = true
        NotchLayoutHolder.instance.run { setStopVisibility(8) }

        NotchLayoutHolder.instance.run {
            NotchAnimator.finishCollapse(
                toggleMotionLayout, secondaryRelativeLayout, notifCardLayout, notifOpenState,
                AnimEndState.COMPLETED, null, null, null, 0
            )
        }
    }
    /**
     * weatherServiceCheck and weatherPermissionCheck each read one preference, which together
     * cover what the combined checks above read in one call.
     */
    private suspend fun weatherServiceCheck(): Boolean =
        MyAccesibilityService.serviceState.context.let { ctx ->
            NotchPreferences.isAutoHideAtUnused(ctx)
        }

    private suspend fun weatherPermissionCheck(): Boolean =
        MyAccesibilityService.serviceState.context.let { ctx ->
            NotchPreferences.isAutoSmallNotchExpand(ctx)

        }

}

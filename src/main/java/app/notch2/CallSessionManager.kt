package app.notch2

import android.view.View
import app.notch2.animation.AnimationType
import app.recorder.AnimEndState
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CallSessionManager {
    var miniPlayerActive: Boolean = false

    /**
     * Returns true when the island is enabled or the visibility mode is anything other than Fixed.
     */
    suspend fun permissionStateCheck(): Boolean {
        return IslandPrefs.isEnabled(MyAccesibilityService.serviceState.context) || NetworkUtils.visibilityMode != NetworkUtils.VisibilityMode.Fixed
    }

    /**
     * overlayPermissionCheck, combinedStateCheck, backgroundStateQuery and expandedStateCheck all
     * compute the same OR of the two auto settings.
     */
    suspend fun overlayPermissionCheck(): Boolean {
        val context = MyAccesibilityService.serviceState.context
        return AppSettings.isAutoHideAtUnusedEnabled(context) || AppSettings.isAutoSmallNotchExpand(context)
    }

    /**
     * accessibilityStateCheck and primaryStateCheck read only the auto-hide-at-unused setting.
     */
    suspend fun accessibilityStateCheck(): Boolean {
        return AppSettings.isAutoHideAtUnusedEnabled(MyAccesibilityService.serviceState.context)
    }

    /**
     * secondaryStateCheck and secondaryStateCheckAlt read only the auto-small-notch-expand
     * setting.
     */
    suspend fun secondaryStateCheck(): Boolean {
        return AppSettings.isAutoSmallNotchExpand(MyAccesibilityService.serviceState.context)
    }

    suspend fun combinedStateCheck(): Boolean {
        val context = MyAccesibilityService.serviceState.context
        return AppSettings.isAutoHideAtUnusedEnabled(context) || AppSettings.isAutoSmallNotchExpand(context)
    }

    suspend fun backgroundStateQuery(): Boolean {
        val context = MyAccesibilityService.serviceState.context
        return AppSettings.isAutoHideAtUnusedEnabled(context) || AppSettings.isAutoSmallNotchExpand(context)
    }

    suspend fun expandedStateCheck(): Boolean {
        val context = MyAccesibilityService.serviceState.context
        return AppSettings.isAutoHideAtUnusedEnabled(context) || AppSettings.isAutoSmallNotchExpand(context)
    }

    suspend fun primaryStateCheck(): Boolean {
        return AppSettings.isAutoHideAtUnusedEnabled(MyAccesibilityService.serviceState.context)
    }

    suspend fun secondaryStateCheckAlt(): Boolean {
        return AppSettings.isAutoSmallNotchExpand(MyAccesibilityService.serviceState.context)
    }

    /**
     * Sizes the expanded notch from the sections currently shown, then hides the notch and
     * finishes the animation. It also marks the mini player active.
     */
    suspend fun notchCollapseAnimation() {
        animateLayoutSize()

        val motionLayout = NotchLayoutHolder.dockMotion
        // The end state is forced only when the motion layout exists and is not already at
        // R.id.end. A null layout falls through because of the safe call.
        if (motionLayout == null || motionLayout.currentState != R.id.end) {
            motionLayout?.setState(R.id.end, -1, -1)
        }

        val constraintLayout = NotchLayoutHolder.constraintLayout
        // A null view counts as not visible, so a missing layout picks the smaller size.
        val isSmallLayoutVisible = constraintLayout != null && constraintLayout.visibility == View.VISIBLE

        val matchOutput = NotchLayoutHolder.txtFinalMatchOutput
        val isMatchOutputVisible = matchOutput != null && matchOutput.visibility == View.VISIBLE

        // The contacts list being empty counts as one of the three size inputs, alongside the two
        // visibility flags below.
        val noContacts = QuickSettingsManager.contacts.isEmpty()

        // Expanded size depends on which sections are currently shown
        val targetSize = when {
            !noContacts && !isSmallLayoutVisible && !isMatchOutputVisible -> com.intuit.sdp.R.dimen._195sdp
            noContacts && isSmallLayoutVisible && !isMatchOutputVisible -> com.intuit.sdp.R.dimen._185sdp
            !noContacts && !isSmallLayoutVisible && isMatchOutputVisible -> com.intuit.sdp.R.dimen._250sdp
            !noContacts && isSmallLayoutVisible && !isMatchOutputVisible -> com.intuit.sdp.R.dimen._230sdp
            !noContacts && isSmallLayoutVisible && isMatchOutputVisible -> com.intuit.sdp.R.dimen._290sdp
            noContacts && isSmallLayoutVisible && isMatchOutputVisible -> com.intuit.sdp.R.dimen._250sdp
            noContacts && !isSmallLayoutVisible && isMatchOutputVisible -> com.intuit.sdp.R.dimen._210sdp
            else -> com.intuit.sdp.R.dimen._145sdp
        }

        val service = MyAccesibilityService.serviceState
        // A stateCode of 0 resizes the root notch and skips the mini-player gate below. Any other
        // value goes down the clipped-layout path.
        if (service.stateCode == 0) {
            NotchAnimator.resizeRootNotch(
                context = service.context,
                homeLayout = NotchLayoutHolder.homeLayout,
                dockMotion = NotchLayoutHolder.dockMotion,
                rootLayout = service.rootLayout,
                layoutExpandedId = R.id.layoutExpanded,
                bgExpandedId = R.id.bgExpandedNotch,
                colorCode = 0,
                backViewId = R.id.back2SmallRoundNotif,
                sizeId = targetSize,
                cornerId1 = com.intuit.sdp.R.dimen._7sdp,
                cornerId2 = com.intuit.sdp.R.dimen._7sdp,
                roundTopLeftId = 0,
                roundBottomLeftId = 0,
                roundBottomRightId = 0,
                roundTopRightId = 0,
                clipLayout = null,
                motionFix = null,
                applyType = 0,
                resetValues = false,
                animType = AnimationType.ANIM_TO_COLLAPSE
            )
        } else {
            // With the mini player active and hidden visibility set, the settings decide on a background thread
            val canProceed = if (!miniPlayerActive || NotchMetrics.hiddenVisibility == 0) {
                true
            } else {
                withContext(Dispatchers.IO) { backgroundStateQuery() }
            }

            if (canProceed) {
                NotchAnimator.resizeClippedNotch(
                    context = service.context,
                    homeLayout = NotchLayoutHolder.homeLayout,
                    ivCompassOverLay = null,
                    clLottie = null,
                    dockMotion = NotchLayoutHolder.dockMotion,
                    clipLayout = service.clipLayout,
                    layoutExpandedId = R.id.layoutExpanded,
                    bgExpandedId = R.id.bgExpandedNotch,
                    backgroundId = 0,
                    backViewId = R.id.backParentSmall,
                    backViewLayoutId = 0,
                    sizeId = targetSize,
                    cornerId1 = com.intuit.sdp.R.dimen._7sdp,
                    cornerId2 = com.intuit.sdp.R.dimen._7sdp,
                    roundTopLeftId = 0,
                    roundBottomLeftId = 0,
                    roundBottomRightId = 0,
                    roundTopRightId = 0,
                    originalLayoutParamsHeight = 0,
                    originalLayoutParamsWidth = 0,
                    visibilityImg = 0,
                    visibilityFlag = 0,
                    contentVisibility1 = 0,
                    imageId = 0,
                    logoVisibility = 0,
                    contentVisibility2 = 0,
                    delay = 0,
                    applyType = 0,
                    resetValues = false,
                    animType = AnimationType.ANIM_TO_COLLAPSE,
                    listener = null
                )
            }
        }

        // This is set even when canProceed was false and no resize ran. From the second call
        // onward, the settings query gates the clipped resize whenever hiddenVisibility is
        // non-zero.
        miniPlayerActive = true

        // The notch is hidden only after the resize has been issued, and before
        // finishNotchAnimation settles the dock motion as COMPLETED.
        NotchLayoutHolder.setNotchVisibility(View.GONE)

        NotchAnimator.finishNotchAnimation(
            motionLayout = NotchLayoutHolder.dockMotion,
            miniPlayerLayout = NotchLayoutHolder.flashLayout,
            expandedLayout = NotchLayoutHolder.homeLayout,
            visibility = NotchLayoutHolder.leftVisibility,
            finalState = AnimEndState.COMPLETED,
            glowView = null,
            glowViewAlt = null,
            listener = null,
            category = 0
        )
    }

    suspend fun animateLayoutSize() {
    }
}

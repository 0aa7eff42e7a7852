package app.notch2

import app.recorder.AppPreferences
import android.view.View
import app.animation.AnimationType
import app.recorder.AnimEndState
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import android.os.SystemClock

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.intuit.sdp.R.dimen

object CallSessionManager {
    var miniPlayerActive: Boolean = false

    // Set after each collapse decision, so the first collapse of each kind animates without the
    // preference check.
    var notifActive: Boolean = false
    var musicActive: Boolean = false
    var focusAllowed: Boolean = false
    var isNotifShown: Boolean = false
    var isAutoHideEnabled: Boolean = false
    var isNotifRunning: Boolean = false
    var isMapsActive: Boolean = false
    var isCameraActive: Boolean = false
    var isDownloadUploadActive: Boolean = false

    // Realtime of the last feature-highlights collapse, weather collapse and sound-mode preview.
    var lastCleanupTime: Long = 0L
    var lastSetupTime: Long = 0L
    var lastPreviewTime: Long = 0L

    /**
     * Returns true when the island is enabled or the visibility mode is anything other than Fixed.
     */
    suspend fun permissionStateCheck(): Boolean {
        return AppPreferences.loadIslandEnabled(MyAccesibilityService.serviceState.context) || NotchLayout.visibilityMode != NotchLayout.VisibilityMode.Fixed
    }

    /**
     * overlayPermissionCheck, combinedStateCheck, backgroundStateQuery and expandedStateCheck all
     * compute the same OR of the two auto settings.
     */
    suspend fun overlayPermissionCheck(): Boolean {
        val context = MyAccesibilityService.serviceState.context
        return NotchPreferences.isAutoHideAtUnused(context) || NotchPreferences.isAutoSmallNotchExpand(context)
    }

    /**
     * accessibilityStateCheck and primaryStateCheck read only the auto-hide-at-unused setting.
     */
    suspend fun accessibilityStateCheck(): Boolean {
        return NotchPreferences.isAutoHideAtUnused(MyAccesibilityService.serviceState.context)
    }

    /**
     * secondaryStateCheck and secondaryStateCheckAlt read only the auto-small-notch-expand
     * setting.
     */
    suspend fun secondaryStateCheck(): Boolean {
        return NotchPreferences.isAutoSmallNotchExpand(MyAccesibilityService.serviceState.context)
    }

    suspend fun combinedStateCheck(): Boolean {
        val context = MyAccesibilityService.serviceState.context
        return NotchPreferences.isAutoHideAtUnused(context) || NotchPreferences.isAutoSmallNotchExpand(context)
    }

    suspend fun backgroundStateQuery(): Boolean {
        val context = MyAccesibilityService.serviceState.context
        return NotchPreferences.isAutoHideAtUnused(context) || NotchPreferences.isAutoSmallNotchExpand(context)
    }

    suspend fun expandedStateCheck(): Boolean {
        val context = MyAccesibilityService.serviceState.context
        return NotchPreferences.isAutoHideAtUnused(context) || NotchPreferences.isAutoSmallNotchExpand(context)
    }

    suspend fun primaryStateCheck(): Boolean {
        return NotchPreferences.isAutoHideAtUnused(MyAccesibilityService.serviceState.context)
    }

    suspend fun secondaryStateCheckAlt(): Boolean {
        return NotchPreferences.isAutoSmallNotchExpand(MyAccesibilityService.serviceState.context)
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
            val canProceed = if (!miniPlayerActive || BatteryNotchController.hiddenVisibility == View.VISIBLE) {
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

    // ── Island transitions: each shows one panel through PanelVisibilityController ───────────

    /** Hides every other island panel and brings up the overlay root, before one panel shows. */
    private fun showAlone() {
        PanelVisibilityController.hidePanels()
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
    }

    /** Opens the notification panel (the pager) for the newest notification; the other panels close. */
    suspend fun showNotificationNotch() {
        showAlone()
        PanelVisibilityController.showQuickResponsePanelWithService()
        startNotchTimer()
        // That timer is the panel's delayed dismiss, which the reply row holds while the user writes.
        FlagStore.handler = NotchStateStore.hideHandler
        FlagStore.pendingRunnable = NotchStateStore.hideRunnable
            .takeUnless { NotchPreferences.isNeverNotchContentDisappear(MyAccesibilityService.serviceContext()) }
        // The panel takes the newest notification's colours and the expanded border of the Notch look.
        MyAccesibilityService.getNotificationAdapter()?.bindNotification(0)
    }

    /**
     * The notification panel with [mode]: "clear" (the list was emptied) closes it and the notch
     * goes back to its collapsed form; any other mode opens it like showNotificationNotch.
     */
    suspend fun showNotifNotch(mode: String) {
        if (mode == "clear") {
            PanelVisibilityController.hideQuickResponsePanel(true)
            restoreNotch()
        } else {
            showNotificationNotch()
        }
    }

    /** The notifications were cleared: the notification panels close and the notch collapses. */
    suspend fun showNotifClear(mode: String) {
        PanelVisibilityController.hideQuickResponsePanel(true)
        PanelVisibilityController.hideNotificationFirstPanel(true)
        if (mode == "clear") NotchStateStore.resetDefaults()
        restoreNotch()
    }

    /** The small (first) notification notch is cleared along with the list. */
    suspend fun showDigitalClear() {
        PanelVisibilityController.hideNotificationFirstPanel(true)
    }

    /**
     * The stacked (quick response) notification panel with [mode]: "clear" closes it and the
     * notch collapses; any other mode shows it alone.
     */
    suspend fun showMultiNotif(mode: String) {
        if (mode == "clear") {
            PanelVisibilityController.hideQuickResponsePanel(true)
            restoreNotch()
        } else {
            showAlone()
            PanelVisibilityController.showQuickResponsePanelWithService()
            startNotchTimer()
        }
    }

    /**
     * Returns to the collapsed notch: every panel closes, a pending collapse is dropped, the home
     * layout is hidden and the notch settles back to its resting look.
     */
    suspend fun restoreNotch() {
        PanelVisibilityController.hidePanels()
        NotchStateStore.collapse()
        NotchStateStore.restoreState()
        PanelVisibilityController.hideServiceView()
    }

    /**
     * (Re)starts the countdown after which the expanded notch collapses by itself: the expanded
     * popup duration from the settings, unless content is set never to disappear. A countdown
     * already pending is replaced.
     */
    fun startNotchTimer() {
        NotchStateStore.hideRunnable?.let { NotchStateStore.hideHandler?.removeCallbacks(it) }
        val context = MyAccesibilityService.serviceContext()
        if (NotchPreferences.isNeverNotchContentDisappear(context)) return
        if (NotchStateStore.hideHandler == null) {
            NotchStateStore.hideHandler = android.os.Handler(android.os.Looper.getMainLooper())
        }
        NotchStateStore.hideRunnable = Runnable { NotchStateStore.collapse() }
        NotchStateStore.hideRunnable?.let {
            NotchStateStore.hideHandler?.postDelayed(it, NotchPreferences.getExpandedPopupDuration(context))
        }
    }

    /**
     * Shows the flashlight layout while the torch is on and its switch on the live alerts screen
     * is on, and hides it otherwise.
     */
    suspend fun showFlashLight() {
        if (IslandPrefs.isFlashlightOn() && NotchPreferences.isFlashlightEnabled(MyAccesibilityService.serviceContext())) {
            MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
            // The alert takes the welcome's place.
            PanelVisibilityController.hideNotchLPanel()
            NotchLayoutHolder.flashLayout?.visibility = View.VISIBLE
        } else {
            NotchLayoutHolder.flashLayout?.visibility = View.GONE
        }
    }

    /** Opens the big phone-call panel (the notch_rl_call panel CallOverlayController closes). */
    suspend fun showBigTelyCall() {
        showAlone()
        PanelVisibilityController.showNotchRlCallPanel()
    }

    // Callers run the transitions below while the expanded layout is up (or right after hiding
    // its content): each one closes the expanded layout and lets the notch settle back to its
    // small form.

    /** The expanded alarm panel closes back to the small notch. */
    suspend fun showAlarmNotch() {
        PanelVisibilityController.hideAlarmPanel(true)
        NotchStateStore.restoreState()
    }

    /** The expanded expiry (o_time_layout) panel closes back to the small notch. */
    suspend fun showExpiry() {
        PanelVisibilityController.hideTimePanel(true)
        NotchStateStore.restoreState()
    }

    /** The download / upload panel (ll) closes back to the small notch. */
    suspend fun showDownloadUpload() {
        PanelVisibilityController.hideLlPanel(true)
        isDownloadUploadActive = false
        NotchStateStore.restoreState()
    }

    /** The expanded screen-recording layout closes back to the small notch. */
    suspend fun showScreenRecording() {
        NotchLayoutHolder.bottomRelativeLayout?.visibility = View.GONE
        NotchLayoutHolder.analogStandByBackground = View.GONE
        NotchStateStore.restoreState()
    }

    /** The expanded voice-recording layout closes back to the small notch. */
    suspend fun showVoiceRecord() {
        NotchLayoutHolder.contentRelativeLayout?.visibility = View.GONE
        NotchStateStore.restoreState()
    }

    /** The expanded timer panel (notch_body_layout, state timerVisibility) closes back to the small notch. */
    suspend fun showTimer() {
        PanelVisibilityController.hideTimerPanel(true)
        NotchStateStore.restoreState()
    }

    /** The expanded stopwatch panel (state stopWatchVisibility) closes back to the small notch. */
    suspend fun showStopWatch() {
        PanelVisibilityController.hideNotificationFirstPanel(true)
        NotchStateStore.restoreState()
    }

    /** The maps navigation (find direction) panel, state mapVisibility, closes back to the small notch. */
    suspend fun showFindDirection() {
        PanelVisibilityController.hideSecondScreenPanel(true)
        isMapsActive = false
        NotchStateStore.restoreState()
    }

    /** The quick response panel closes and the notch goes back to its idle look. */
    suspend fun showIdleNotch() {
        PanelVisibilityController.hideQuickResponsePanel(true)
        NotchStateStore.restoreState()
    }

    /** The notch shows its default state: a pending collapse is dropped and the home layout hidden. */
    suspend fun showDefaultState() {
        NotchStateStore.collapse()
        NotchStateStore.restoreState()
    }

    /** Shows the last call in the call history row (or hides the row when there is none). */
    suspend fun showCall() {
        val context = MyAccesibilityService.serviceContext() ?: return
        callLoader(context)
    }

    /** A notch animation still marked as running is dropped. */
    fun resetNotchAnimation() {
        NotchAnimator.setRunning(false)
        NotchAnimator.isAnimating = false
    }

    /** The call panel closes and the call flags are cleared. */
    fun resetCallAnimation() {
        CallOverlayController.resetCallOverlay(false)
    }

    /** After the ringer alert: the notch collapses to the small layout of [mode] ("Silent", "Ring" or "Vibrate"). */
    fun applyRingMode(mode: String) {
        kotlinx.coroutines.CoroutineScope(Dispatchers.Main).launch { SoundModeAnimation(mode) }
    }

    /** Opens the big VoIP call panel (notch_call, the holder's voice layout). */
    suspend fun showBigCall() {
        showAlone()
        PanelVisibilityController.showNotchCallPanel()
    }

    /** Opens the welcome panel (notch_l, whose hide resets the welcome view). */
    suspend fun showWelcome() {
        showAlone()
        PanelVisibilityController.showNotchLPanel()
    }

    /** The quick response panel is dismissed; "clear" also drops the card state. */
    suspend fun clearDismiss(mode: String) {
        PanelVisibilityController.hideQuickResponsePanel(true)
        if (mode == "clear") NotchStateStore.resetDefaults()
    }

    /** Redraws the notification pager from the service's list. */
    suspend fun refreshNotch() {
        IslandPrefs.refreshNotch()
    }

    /** Reloads the notification adapter's list. */
    suspend fun refreshData() {
        MyAccesibilityService.notificationAdapter?.reloadAdapter()
    }

    /** Reloads the notch scale and camera settings. */
    suspend fun reload() {
        NotchStateStore.reloadState()
    }

    /** Every session flag goes back to its start value. */
    fun resetState() {
        miniPlayerActive = false
        notifActive = false
        musicActive = false
        focusAllowed = false
        isNotifShown = false
        isAutoHideEnabled = false
        isNotifRunning = false
        isMapsActive = false
        isCameraActive = false
        isDownloadUploadActive = false
    }

    /** Opens the VoIP (other app) call panel, the flex wrapper whose state is otherCallVisibility. */
    suspend fun showOtherCall() {
        showAlone()
        PanelVisibilityController.showFlexWrapperPanel()
    }

    // Collapse transitions for the notch feature highlights and weather layouts.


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
                    NotchAnimator.resizeClippedNotch(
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
            NotchAnimator.finishNotchAnimation(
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
        lastSetupTime = SystemClock.elapsedRealtime()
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
                    // WeatherIslandManager.squareImage and the large weather image ID, with extra dimen values
                    // for the image size and offsets.
                    NotchAnimator.resizeClippedNotch(
                        context, notifCardLayout, null, WeatherIslandManager.squareImage, toggleMotionLayout, clipLayout,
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
        NotchLayoutHolder.instance.run { setStopVisibility(View.GONE) }

        NotchLayoutHolder.instance.run {
            NotchAnimator.finishNotchAnimation(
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

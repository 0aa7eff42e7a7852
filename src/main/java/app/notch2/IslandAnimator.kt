/*
 * Switches the island's overlay views, held on MyAccesibilityService, between VISIBLE and GONE.
 * Each view has a paired state field, and the code reads that field instead of the view's own
 * visibility. Most show methods check notch visibility and the enabled flag, lay the view out,
 * mark it VISIBLE, hide competing views, refresh score, background and weather data, and widen the
 * notch when an IO query returns true. Most hide methods return unless their state is VISIBLE,
 * restore the original width when canShowIsland finds nothing shown, offer the idle image, and end
 * in pauseMusicIfIdle and IslandMonitor.restart. Marking the new view first keeps canShowIsland
 * true during those hides.
 */
package app.notch2

import android.media.session.PlaybackState
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import app.notch.VoiceRecordingDetector
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.FlexibleRelativeLayout
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.launch
import app.notch2.NotchWidthMode

/**
 * Shows and hides the island's stacked views (main, banner, panel, hint, alert, etc.),
 * adjusts the notch width accordingly and triggers the related data refreshes.
 */
object IslandAnimator {

    /**
     * The cached island-enabled value; the stored preference is read only while nothing is
     * cached.
     */
    private fun isIslandModuleEnabledWithCache(): Boolean =
        AppPreferences.getIslandEnabledCache() ?: AppPreferences.loadIslandEnabled(MyAccesibilityService.context)

    /** Set while the island has been collapsed by a reset; cleared once it may show again. */
    @JvmField @Volatile var collapsed = false

    fun setCollapsed(value: Boolean) {
        collapsed = value
    }

    /** Drops the pending idle collapse and the pending auto-hide of the overlay views. */
    fun cancelPendingJobs() {
        // The job is both cancelled and set to null, so IslandMonitor.job is null after this call.
        IslandMonitor.job?.cancel()
        IslandMonitor.job = null
        NotchStateStore.resetTransientState()
    }

    /** Forgets the notifications still waiting to be shown on the island. */
    fun clearQueue() {
        // The list is cleared in place and the count is zeroed separately. A null list is skipped,
        // but the count is still reset to 0.
        MyAccesibilityService.pendingNotifications?.clear()
        MyAccesibilityService.pendingCount = 0
    }

    /** Removes every delayed notch update still posted on the animator and store handlers. */
    fun clearHandlers() {
        // removeCallbacksAndMessages(null) drops every callback and message posted on that
        // handler. Handlers that are still null are skipped.
        NotchAnimator.handler?.removeCallbacksAndMessages(null)
        NotchAnimator.hideHandler?.removeCallbacksAndMessages(null)
        NotchAnimator.resetHandler?.removeCallbacksAndMessages(null)
        // The hide runnable is removed by identity from its own handler, so only that one task is
        // dropped. Nothing happens while either the runnable or the handler is null.
        NotchStateStore.hideRunnable?.let { NotchStateStore.hideHandler?.removeCallbacks(it) }
    }

    /** Clears the island's pending work: delayed jobs, queued notifications and posted updates. */
    fun resetIsland() {
        // None of these three steps hides a view. Hiding is left to dismiss and the per-kind reset
        // methods.
        cancelPendingJobs()
        clearQueue()
        clearHandlers()
    }

    // Each reset hides the island views of one kind; together they cover every content view.

    /** Music: the main (rotating artwork) view and the panel view. */
    suspend fun resetMusicIsland() {
        hideCallView()
        hideMediaView()
    }

    /** Call: the call view and the phone side view. */
    suspend fun resetCallIsland() {
        hideIslandView()
        hideViewIfHidden()
    }

    /**
     * Delegates entirely to BatteryNotchController. No view held by this object is touched.
     */
    suspend fun resetChargingIsland() {
        BatteryNotchController.resetCharging()
    }

    /** Stopwatch (data view) and timer (badge view). */
    suspend fun resetTimerIsland() {
        hideTimeView()
        hideStatusView()
    }

    /** Small notification banner, notification view and the download/upload progress view. */
    suspend fun resetNotificationIsland() {
        hideIsland(true)
        hideAllViews()
        hideView(true)
    }

    /** Screen recording (info view), voice recording (chip view) and its frame. */
    suspend fun resetRecordingIsland() {
        hideContentView()
        hideBatteryView()
        hideFrameView()
    }

    /**
     * Hides the bottom view through hideSecondaryView.
     */
    suspend fun resetNavigationIsland() {
        hideSecondaryView()
    }

    /**
     * Hides the notice view through hideAnimatedView.
     */
    suspend fun resetScoreIsland() {
        hideAnimatedView()
    }

    /**
     * Hides the foot view through hideChargingView.
     */
    suspend fun resetAlarmIsland() {
        hideChargingView()
    }

    /**
     * Hides the weather root layout through hideDefaultView.
     */
    suspend fun resetWeatherIsland() {
        hideDefaultView()
    }

    /** Pauses the notch animator; OverlayResetter lets it run again. */
    fun suspendAnimation() {
        NotchAnimator.isPaused = true
    }

    /** Closes the island: every content view and, with force, the idle image as well. */
    suspend fun dismiss(force: Boolean = false) {
        // The resets run in this fixed order. Any hide that finds NotchStateStore.isOverlayAllowed
        // true may show the idle image again through showImageView.
        resetMusicIsland()
        resetCallIsland()
        resetChargingIsland()
        resetTimerIsland()
        resetNotificationIsland()
        resetRecordingIsland()
        resetNavigationIsland()
        resetScoreIsland()
        resetAlarmIsland()
        resetWeatherIsland()
        // This is why the forced hideImage comes last: it hides the image even when imageState is
        // not VISIBLE. Without force, an image brought back by the earlier hides can remain.
        if (force) hideImage(force = true)
    }

    /**
     * Lays the visible island views out again for the current screen, and widens the notch when
     * one of them needs the wide island.
     */
    suspend fun refreshIsland() {
        // Null entries and views that are not a FlexibleRelativeLayout are skipped. Only views
        // that are VISIBLE are laid out again.
        for (view in IslandPrefs.getViewList()) {
            if (view?.visibility == VISIBLE) (view as? FlexibleRelativeLayout)?.updateForScreenWidth()
        }
        // Widening needs a shown island, an animator that is not running and no hidden panel. This
        // method only ever widens the notch and never narrows it.
        if (canShowIsland() && !NotchAnimator.isRunning() && !PanelVisibilityController.anyPanelHidden()) {
            NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
        }
    }

    fun stopLottieAnimation() {
        // Starts playback on the lottie view, if there is one, and sets
        // MediaArtUpdater.mediaSessionActive. hideMediaView later reads that flag to rewind and
        // pause the same view. showDefaultIsland posts this call to the view's thread.
        val ui = MyAccesibilityService
        ui.lottieView?.playAnimation()
        MediaArtUpdater.mediaSessionActive = true
    }


    suspend fun handleMusicState() {
        // Any exception is swallowed, and a failure also skips IslandMonitor.restart at the end.
        // For example, a mainView that is not a FlexibleRelativeLayout fails the cast below with
        // ClassCastException, and nothing after it runs.
        try {
            val ui = MyAccesibilityService
            val enabled = isIslandModuleEnabledWithCache()
            // When the module is disabled, the main view and the rotation are left untouched.
            if (!enabled) return
            val mainOv = ui.mainView
            (mainOv as FlexibleRelativeLayout?)?.updateForScreenWidth()
            // The main view is shown before the source query, so it stays VISIBLE whatever that
            // query returns.
            ui.mainView?.setVisibility(View.VISIBLE)
            ui.mainState = VISIBLE

            // The query runs on Dispatchers.IO, and this coroutine then resumes on its previous
            // dispatcher.
            val hasSource = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                ServiceActionOneCoroutine()
            }


            if (hasSource) {
                // Worked example: a media change 500 ms ago gives 500 < 1200, so the suppression
                // branch runs. A change 1500 ms ago lets the audio manager alone decide whether
                // the 9000 ms rotation starts.
                val inSuppression = System.currentTimeMillis() - NotchStateStore.lastMediaChangeTime < 1200L
                if (!inSuppression) {
                    val am = CallOverlayController.audioManager
                    val activeNow = am?.isMusicActive == true
                    if (activeNow) {
                        RotationAnimator.INSTANCE.startMainRotation(9000L, false)
                    }
                } else if (AppPreferences.getBoolean(ui.context, "isMusicEnabled", true)) {
                    // Inside the 1200 ms window, playback counts as active when the session
                    // reports STATE_PLAYING or its audio manager reports music. isMusicEnabled
                    // counts as true when it has not been stored.
                    val mediaActive = MediaArtUpdater.musicSession?.getPlaybackState3() == PlaybackState.STATE_PLAYING ||
                        MediaArtUpdater.musicSession?.audioManager?.isMusicActive == true
                    if (mediaActive) {
                        // Rotation restarts here only when a title is known and
                        // NotificationFilter reports paused; a null title leaves the rotation
                        // unchanged.
                        if (NotificationFilter.title != null && NotificationFilter.paused) {
                            RotationAnimator.INSTANCE.startMainRotation(9000L, false)
                        }
                    }
                }
            } else {
                // Without a source, the third rotation is stopped, while the main view set above
                // stays VISIBLE.
                RotationAnimator.INSTANCE.stopThirdRotation(false)
            }

            // Reached only when nothing above has thrown.
            IslandMonitor.restart()
        } catch (ignored: Exception) {
        }
    }

    suspend fun pauseMusicIfIdle() {
        // A visible banner ends the check before any IO work is done.
        val ui = MyAccesibilityService
        if (ui.bannerState == VISIBLE) return
        // Each value below is read in its own switch to Dispatchers.IO. A null audio manager
        // counts as not playing.
        val playing = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            val am = CallOverlayController.audioManager
            am?.isMusicActive ?: false
        }
        // A null activeItems counts as empty, so music is not resumed.
        val hasData = ui.activeItems?.isNotEmpty() == true
        // Worked example: music active, two active items, NotificationFilter.active false and
        // disabled false gives false || true, so handleMusicState runs. Only active false together
        // with disabled true skips it.
        if (playing && hasData) {
            val prevCon = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                NotificationFilter.active
            }
            val prevDis = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                NotificationFilter.disabled
            }
            // Playback resumes when NotificationFilter reports active, or when it does not
            // report disabled.
            if (prevCon || !prevDis) {
                // handleMusicState shows the main view again. Because every hide that ends in
                // pauseMusicIfIdle can reach this line, hiding any of those views can bring the
                // music view back.
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    handleMusicState()
                }
            }
        }
    }

        /**
         * Shows the background island's root layout only while none of the listed content views is
         * VISIBLE, then hides the image, the banner and the weather layout. Unlike the other show
         * methods, it widens the notch without an IO query.
         */
        suspend fun showIslandIfReady() {
        val allowed = NotchLayout.isNotchVisible()
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        val shouldShowImage = ui.hintState != VISIBLE &&
            ui.noticeState != VISIBLE &&
            ui.panelState != VISIBLE &&
            ui.topState != VISIBLE &&
            ui.dataState != VISIBLE &&
            ui.badgeState != VISIBLE &&
            ui.footState != VISIBLE &&
            ui.infoState != VISIBLE &&
            ui.chipState != VISIBLE &&
            ui.alertState != VISIBLE
        if (!shouldShowImage) {
            return
        }
        (BackgroundIslandManager.rootLayout as FlexibleRelativeLayout?)?.updateForScreenWidth()
        // hiddenVisibility is set together with the view, so canShowIsland and the show gates
        // treat the background as shown. hideBackgroundView clears both.
        BackgroundIslandManager.rootLayout?.setVisibility(View.VISIBLE)
        BackgroundIslandManager.hiddenVisibility = View.VISIBLE
        // These hides run after the background is marked visible, so their canShowIsland checks
        // return true and the width is kept.
        hideImage()
        hideIsland(true)
        hideDefaultView()
        NotchStateStore.resetTransientState()
        if (!NotchAnimator.isRunning() && !PanelVisibilityController.anyPanelHidden()) {
            NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
        }
    }
    /**
     * Hides callView, which showStatusView shows. The width and the data refreshes are left alone;
     * only the monitor restarts.
     */
    fun hideIslandView() {
        val ui = MyAccesibilityService
        if (ui.callState != VISIBLE) return
        ui.callState = GONE
        ui.callView?.setVisibility(View.GONE)
        IslandMonitor.restart()
    }

    /**
     * Shows noticeView, then hides the image, the banner and the panel. The panel hide also stops
     * the secondary rotation and pauses the lottie view when a media session is marked active.
     */
    suspend fun refreshIslandLayout() {
        val allowed = NotchLayout.isNotchVisible()
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        ui.noticeView?.updateForScreenWidth()
        ui.noticeView?.setVisibility(View.VISIBLE)
        ui.noticeState = VISIBLE
        hideImage()
        hideIsland(true)
        hideMediaView()

        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        val hasSource = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            ServiceActionTwoCoroutine()
        }

        // Only a true result widens the notch. A false result leaves the width as the hides above
        // left it.
        if (hasSource) {
            if (!NotchAnimator.isRunning()) {
                if (!PanelVisibilityController.anyPanelHidden()) {
                    NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
                }
            }
        }

        // The notice, alert and hint show paths end with hideOverlayDelayed, which the other show
        // methods in this object do not call.
        NotchStateStore.resetTransientState()
        NotchStateStore.hideOverlayDelayed()
    }
        /**
         * Hides sideView, which showPhoneView shows. The width and data are left unchanged; only
         * the monitor restarts.
         */
        fun hideViewIfHidden() {
        val ui = MyAccesibilityService
        if (ui.sideState == VISIBLE) {
            ui.sideView?.setVisibility(View.GONE)
            ui.sideState = GONE
            IslandMonitor.restart()
        }
    }

    suspend fun showWithDelay() {
        val allowed = NotchLayout.isNotchVisible()
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        (ui.alertView as FlexibleRelativeLayout?)?.updateForScreenWidth()
        ui.alertView?.setVisibility(View.VISIBLE)
        ui.alertState = VISIBLE
        hideImage()
        // After alertView is marked VISIBLE, the panel, banner and notice views are hidden.
        // hideAnimatedView calls LiveScoreController.clearActive before the runAutoStart call
        // below runs again.
        hideMediaView()
        hideIsland(true)
        hideAnimatedView()
        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)
        val hasSource = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            ServiceActionThreeCoroutine()
        }

        if (hasSource) {
            if (!NotchAnimator.isRunning() && !PanelVisibilityController.anyPanelHidden()) {
                NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
            }
        }

        NotchStateStore.resetTransientState()
        NotchStateStore.hideOverlayDelayed()
    }

        /**
         * Hides the bottom view and touches neither the width nor the data refreshes.
         */
        fun hideSecondaryView() {
        val ui = MyAccesibilityService
        if (ui.bottomState == VISIBLE) {
            ui.bottomView?.setVisibility(View.GONE)
            // 8 is the value of View.GONE, the same state the other hide methods store.
            ui.bottomState = 8
            IslandMonitor.restart()
        }
    }

    suspend fun updateStateMachine() {
        val allowed = NotchLayout.isNotchVisible()
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        (ui.hintView as FlexibleRelativeLayout?)?.updateForScreenWidth()
        ui.hintView?.setVisibility(View.VISIBLE)
        ui.hintState = VISIBLE
        // Because hintState is already VISIBLE, each of these hides finds canShowIsland true and
        // keeps the width. Their showImageView calls fail the hint check, so the image stays
        // hidden.
        hideImage()
        hideIsland(true)
        hideMediaView()
        hideAllViews()
        hideTimeView()
        hideStatusView()
        hideContentView()
        hideBatteryView()
        hideChargingView()
        // hideView is called without force, so alertView is hidden only when its state is VISIBLE.
        hideView()
        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        // serviceReadyQuery's result only decides whether the notch is widened.
        val ready = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            serviceReadyQuery()
        }

        if (ready) {
            if (!NotchAnimator.isRunning()) {
                if (!PanelVisibilityController.anyPanelHidden()) {
                    NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
                }
            }
        }

        NotchStateStore.resetTransientState()
        NotchStateStore.hideOverlayDelayed()
    }
        /**
         * Hides topView only. Most other hide methods follow the same sequence for their own view.
         */
        suspend fun hideAllViews() {
        val ui = MyAccesibilityService
        if (ui.topState != VISIBLE) return
        ui.topView?.setVisibility(View.GONE)
        ui.topState = GONE

        // Worked example: with topState now GONE, no image, and only the banner VISIBLE while
        // isSuppressedState is false, canShowIsland returns false and the notch goes back to
        // ORIGINAL_WIDTH.
        if (!canShowIsland()) {
            NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
        }

        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        // When overlays are allowed, the idle image is offered through showImageView, which still
        // applies its own gate. Otherwise any image that is shown is hidden.
        if (NotchStateStore.isOverlayAllowed()) {
            if (ui.imageState != VISIBLE) showImageView()
        } else {
            hideImage()
        }
        pauseMusicIfIdle()
        IslandMonitor.restart()
    }

    suspend fun showDefaultIsland() {
        val allowed = NotchLayout.isNotchVisible()
        // Exceptions are swallowed. The cast below is to a non-null type, so a null panelView
        // throws there and skips every later step, including the panelState write after the if.
        try {
            val ui = MyAccesibilityService
            val enabled = isIslandModuleEnabledWithCache()
            if (!(allowed && enabled)) return

            // If the panel is already VISIBLE, the whole block is skipped, and only panelState is
            // rewritten and the transient state reset.
            if (ui.panelState != VISIBLE) {
                val panelOv = ui.panelView
                (panelOv as FlexibleRelativeLayout).updateForScreenWidth()
                ui.panelView?.setVisibility(View.VISIBLE)
                ui.panelState = VISIBLE
                hideImage()

                hideIsland(true)
                hideAllViews()

                // The sound check decides between starting the secondary rotation at 6000 ms and
                // stopping it.
                val currentSound = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    ServiceSoundCheck()
                }

                if (currentSound) {
                    RotationAnimator.INSTANCE.startSecondaryRotation(6000L, false)
                } else {
                    RotationAnimator.INSTANCE.stopSecondaryRotation(false)
                }

                // The lottie view is started at most once while the flag stays set.
                // stopLottieAnimation sets mediaSessionActive, and hideMediaView clears it. The
                // posted start runs later on the view's thread.
                if (!MediaArtUpdater.mediaSessionActive) {
                    if (ui.lottieView != null) {
                        ui.lottieView?.post { stopLottieAnimation() }
                    }
                }
                LiveScoreController.runAutoStart(ui.context)
                BackgroundIslandManager.refresh(ui.context)
                WeatherIslandManager.fetchWeather(ui.context)
                val hasSource = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    serviceConnectedQuery()
                }

                if (hasSource) {
                    if (!NotchAnimator.isRunning() && !PanelVisibilityController.anyPanelHidden()) {
                        NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
                    }
                }
            }
            ui.panelState = VISIBLE
            NotchStateStore.resetTransientState()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Hides the background root layout and clears hiddenVisibility, so the background no longer
     * counts in canShowIsland or the show gates. Unlike the other hides, it refreshes only the
     * weather data.
     */
    suspend fun hideBackgroundView() {
        val ui = MyAccesibilityService
        if (BackgroundIslandManager.hiddenVisibility != VISIBLE) return
        BackgroundIslandManager.rootLayout?.setVisibility(View.GONE)
        BackgroundIslandManager.hiddenVisibility = GONE

        if (!canShowIsland()) {
            NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
        }

        WeatherIslandManager.fetchWeather(ui.context)

        if (NotchStateStore.isOverlayAllowed()) {
            if (ui.imageState != VISIBLE) showImageView()
        } else {
            hideImage()
        }
        pauseMusicIfIdle()
        IslandMonitor.restart()
    }

        suspend fun hideAnimatedView() {
        val ui = MyAccesibilityService
        if (ui.noticeState != VISIBLE) return
        ui.noticeView?.setVisibility(View.GONE)
        ui.noticeState = GONE

        if (!canShowIsland()) {
            NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
        }

        // This hide calls clearActive where the other hides call runAutoStart. It is the only
        // method in this object that calls clearActive.
        LiveScoreController.clearActive()

        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        if (NotchStateStore.isOverlayAllowed()) {
            if (ui.imageState != VISIBLE) showImageView()
        } else {
            hideImage()
        }
        pauseMusicIfIdle()
        NotchStateStore.hideOverlayDelayed()
        IslandMonitor.restart()
    }

        suspend fun showBatteryView() {
        val allowed = NotchLayout.isNotchVisible()
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        // Unlike the gate in showNotifications, this one does not check topState, so the banner
        // can appear while topView is shown. The background state is checked.
        val shouldShowImage = ui.hintState != VISIBLE &&
            ui.noticeState != VISIBLE &&
            ui.panelState != VISIBLE &&
            ui.dataState != VISIBLE &&
            ui.badgeState != VISIBLE &&
            ui.infoState != VISIBLE &&
            ui.footState != VISIBLE &&
            ui.chipState != VISIBLE &&
            BackgroundIslandManager.hiddenVisibility != VISIBLE &&
            ui.alertState != VISIBLE
        if (!shouldShowImage) {
            return
        }
        (ui.bannerView as FlexibleRelativeLayout?)?.updateForScreenWidth()
        ui.bannerView?.setVisibility(View.VISIBLE)
        ui.bannerState = VISIBLE
        val ctx = ui.context
        // A null context skips both branches. In the alternate layout the weather layout is
        // hidden; otherwise only the weather data is fetched.
        if (ctx != null) {
            if (NotchPreferences.isAlternateLayout(ctx)) {
                hideDefaultView()
            } else {
                WeatherIslandManager.fetchWeather(ui.context)
            }
        }

        val systemState = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            serviceFlagQuery()
        }
        val permReady = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            serviceHealthQuery()
        }

        // Both queries must return true for the notch to widen.
        if (systemState && permReady) {
            if (!NotchAnimator.isRunning()) {
                if (!PanelVisibilityController.anyPanelHidden()) {
                    NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
                }
            }
        }

        IslandMonitor.restart()
        NotchStateStore.resetTransientState()
    }

        suspend fun hideView(force: Boolean = false) {
        val ui = MyAccesibilityService
        // With force, the alert view is hidden and the refreshes run even when alertState is not
        // VISIBLE, which is how resetNotificationIsland calls it.
        if (ui.alertState != VISIBLE && !force) return
        ui.alertView?.setVisibility(View.GONE)
        ui.alertState = GONE

        if (!canShowIsland()) {
            NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
        }

        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)
        // SettingsStore.reset runs only when the context is non-null.
        ui.context?.let { SettingsStore.reset(it) }
        if (NotchStateStore.isOverlayAllowed()) {
            if (ui.imageState != VISIBLE) showImageView()
        } else {
            hideImage()
        }

        pauseMusicIfIdle()
        NotchStateStore.hideOverlayDelayed()
        IslandMonitor.restart()
    }

        suspend fun showImageView() {
        val allowed = NotchLayout.isNotchVisible()
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        // Worked example: with every listed state GONE but NotchController.animState at -1, the
        // last check fails and the image stays hidden. At 0 or above, the image may show.
        val shouldShowImage = ui.panelState != VISIBLE &&
            ui.hintState != VISIBLE &&
            ui.noticeState != VISIBLE &&
            ui.topState != VISIBLE &&
            ui.dataState != VISIBLE &&
            ui.badgeState != VISIBLE &&
            ui.footState != VISIBLE &&
            ui.infoState != VISIBLE &&
            ui.chipState != VISIBLE &&
            BackgroundIslandManager.hiddenVisibility != VISIBLE &&
            WeatherIslandManager.defaultVisibility != VISIBLE &&
            ui.alertState != VISIBLE &&
            NotchController.animState >= 0
        if (!shouldShowImage) {
            return
        }
        // thumbView is hidden whenever the image is shown here.
        ui.imageView?.setVisibility(View.VISIBLE)
        ui.imageState = VISIBLE
        ui.thumbView?.setVisibility(View.GONE)

        val hasSource = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            serviceStateQuery()
        }

        if (hasSource) {
            if (!NotchAnimator.isRunning() && !PanelVisibilityController.anyPanelHidden()) {
                NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
            }
        }
    }

        suspend fun hideFrameView() {
        val ui = MyAccesibilityService
        if (ui.hintState != VISIBLE) return
        ui.hintView?.setVisibility(View.GONE)
        ui.hintState = GONE

        if (!canShowIsland()) {
            NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
        }

        // removeAllViews is wrapped so that a failure there does not stop the refreshes below.
        try { NotchLayoutHolder.bodyFrame?.removeAllViews() } catch (ignored: Exception) {}
        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)
        if (NotchStateStore.isOverlayAllowed()) {
            if (ui.imageState != VISIBLE) showImageView()
        } else {
            hideImage()
        }
        pauseMusicIfIdle()
        IslandMonitor.restart()
    }

        suspend fun showTimeView() {
        // Passes true to isNotchVisible, as showStatusView and showPhoneView do. The other show
        // methods call it without an argument.
        val allowed = NotchLayout.isNotchVisible(true)
        val ui = MyAccesibilityService

        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        (ui.infoView as FlexibleRelativeLayout?)?.updateForScreenWidth()
        ui.infoView?.setVisibility(View.VISIBLE)
        ui.infoState = VISIBLE
        hideImage()
        hideIsland(true)
        hideMediaView()
        hideChargingView()
        hideAllViews()
        hideStatusView()
        // hideTimeView hides dataView, not infoView, so the view just shown stays VISIBLE.
        hideTimeView()
        hideView()
        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        val overlayFlag = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            serviceOverlayQuery()
        }

        if (overlayFlag) {
            if (!NotchAnimator.isRunning()) {
                if (!PanelVisibilityController.anyPanelHidden()) {
                    NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
                }
            }
        }

        // hintView is hidden only after the widening decision. Because infoState is VISIBLE,
        // hideFrameView's canShowIsland check still returns true and the width is kept.
        hideFrameView()
        NotchStateStore.resetTransientState()
    }

        suspend fun hideMediaView() {
        val ui = MyAccesibilityService
        if (ui.panelState != VISIBLE) return
        ui.panelView?.setVisibility(View.GONE)
        ui.panelState = GONE
        // The secondary rotation started by showDefaultIsland is stopped even when the width check
        // below keeps the notch wide.
        RotationAnimator.INSTANCE.stopSecondaryRotation(false)

        if (!canShowIsland()) {
            NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
        }
        try {
            // The lottie view is rewound to 0 and paused only when mediaSessionActive is set.
            // Clearing the flag lets showDefaultIsland start the view again.
            if (MediaArtUpdater.mediaSessionActive) {
                ui.lottieView?.setProgress(0f)
                ui.lottieView?.pauseAnimation()
                MediaArtUpdater.mediaSessionActive = false
            }
        } catch (ignored: Exception) {
            // Ignore lottie exceptions
        }
        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        pauseMusicIfIdle()
        IslandMonitor.restart()
    }


        suspend fun showMediaView() {
        val allowed = NotchLayout.isNotchVisible()
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        // Nothing happens while dataView or hintView is already VISIBLE.
        if (ui.dataState == VISIBLE) return
        if (ui.hintState == VISIBLE) return
        (ui.dataView as FlexibleRelativeLayout?)?.updateForScreenWidth()
        ui.dataView?.setVisibility(View.VISIBLE)
        ui.dataState = VISIBLE
        hideImage()
        hideIsland(true)
        // Among these hides, hideStatusView removes badgeView and hideBatteryView removes
        // chipView, so dataView takes their place.
        hideMediaView()
        hideChargingView()
        hideAllViews()
        hideStatusView()
        hideContentView()
        hideBatteryView()
        hideView()
        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        val hasSource = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            serviceListenerQuery()
        }

        if (hasSource) {
            if (!NotchAnimator.isRunning() && !PanelVisibilityController.anyPanelHidden()) {
                NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
            }
        }
        NotchStateStore.resetTransientState()
    }

    fun hideIsland(force: Boolean = false) {
        val ui = MyAccesibilityService
        if (ui.bannerState != VISIBLE) return
        // Without force, the banner is hidden only when full-screen mode is on.
        if (force || NotchPreferences.isFullScreenMode(ui.context)) {
            ui.bannerView?.setVisibility(View.GONE)
            ui.bannerState = GONE
            // The width is restored only when animState is above 0. At 0 or below, the width is
            // left as it is.
            if (NotchController.animState > 0) {
                if (!canShowIsland()) {
                    NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
                }
            }
            // The task is launched in a new Main scope without keeping its Job. This method
            // returns before permissionGateTask runs, and nothing here cancels it.
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch { permissionGateTask() }
            IslandMonitor.restart()
        }
    }

        suspend fun showAlbumView() {
        val allowed = NotchLayout.isNotchVisible()
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        // Nothing happens while badgeView or hintView is already VISIBLE.
        if (ui.badgeState == VISIBLE) return
        if (ui.hintState == VISIBLE) return
        (ui.badgeView as FlexibleRelativeLayout?)?.updateForScreenWidth()
        ui.badgeView?.setVisibility(View.VISIBLE)
        ui.badgeState = VISIBLE
        hideImage()
        hideIsland(true)
        hideMediaView()
        hideChargingView()
        hideAllViews()
        // hideTimeView removes dataView, and showMediaView removes badgeView through
        // hideStatusView, so these two views replace each other.
        hideTimeView()
        hideContentView()
        hideBatteryView()
        hideView()
        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        val hasSource = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            serviceToggleQuery()
        }

        if (hasSource) {
            if (!NotchAnimator.isRunning() && !PanelVisibilityController.anyPanelHidden()) {
                NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
            }
        }
        NotchStateStore.resetTransientState()
    }

        suspend fun showAlbumArt() {
        val allowed = NotchLayout.isNotchVisible()
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) return

        (ui.footView as FlexibleRelativeLayout?)?.updateForScreenWidth()
        // Unlike the other content views, footView is shown without hiding the panel, data, badge,
        // info or chip views. Only the image, the banner and a VISIBLE alert are hidden.
        ui.footView?.setVisibility(View.VISIBLE)
        ui.footState = VISIBLE
        hideImage()
        hideIsland(true)
        hideView()
        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        val hasSource = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            serviceMonitorQuery()
        }

        if (hasSource) {
            if (!NotchAnimator.isRunning() && !PanelVisibilityController.anyPanelHidden()) {
                NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
            }
        }
        NotchStateStore.resetTransientState()
    }

        fun hideImage(restoreWidth: Boolean = true, force: Boolean = false) {
        val ui = MyAccesibilityService
        // force hides the image and launches hostStartTask even when imageState is not VISIBLE.
        // Passing restoreWidth as false keeps the width unchanged.
        if (ui.imageState != VISIBLE && !force) return
        ui.imageView?.setVisibility(View.GONE)
        ui.imageState = GONE
        // The width is restored once the image is hidden, so it no longer counts as shown.
        if (restoreWidth && !canShowIsland()) {
            NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
        }
        // As in hideIsland, the task is launched without waiting for it.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch { hostStartTask() }
        IslandMonitor.restart()
    }

        suspend fun showPlaybackView() {
        val allowed = NotchLayout.isNotchVisible()
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        if (ui.chipState == VISIBLE) {
            return
        }
        if (ui.hintState == VISIBLE) {
            return
        }
        // The method also returns while infoView is VISIBLE, so it never replaces infoView with
        // chipView.
        if (ui.infoState == VISIBLE) return
        (ui.chipView as FlexibleRelativeLayout?)?.updateForScreenWidth()
        ui.chipView?.setVisibility(View.VISIBLE)
        ui.chipState = VISIBLE
        hideImage()
        hideIsland(true)
        hideMediaView()
        hideChargingView()
        hideTimeView()
        hideAllViews()
        hideStatusView()
        // The main content panel is hidden before the alert, in the middle of the view hides.
        PanelVisibilityController.hideMainContentPanel()
        hideView()
        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        val hasSource = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            serviceWatchQuery()
        }

        if (hasSource) {
            if (!NotchAnimator.isRunning()) {
                if (!PanelVisibilityController.anyPanelHidden()) {
                    NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
                }
            }
        }

        NotchStateStore.resetTransientState()
    }

        suspend fun showNotifications() {
        val allowed = NotchLayout.isNotchVisible()
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        val shouldShowImage = ui.hintState != VISIBLE &&
            ui.noticeState != VISIBLE &&
            ui.panelState != VISIBLE &&
            ui.topState != VISIBLE &&
            ui.dataState != VISIBLE &&
            ui.badgeState != VISIBLE &&
            ui.footState != VISIBLE &&
            ui.infoState != VISIBLE &&
            ui.chipState != VISIBLE &&
            BackgroundIslandManager.hiddenVisibility != VISIBLE &&
            ui.alertState != VISIBLE
        if (!shouldShowImage) {
            return
        }
        (WeatherIslandManager.rootLayout as FlexibleRelativeLayout?)?.updateForScreenWidth()
        WeatherIslandManager.rootLayout?.setVisibility(View.VISIBLE)
        // defaultVisibility is set together with the view, so showImageView keeps the image hidden
        // and hideDefaultView can undo both. This method never widens the notch.
        WeatherIslandManager.defaultVisibility = View.VISIBLE
        WeatherIslandManager.syncVisibleAnimationIfNeeded()
        val ctx = ui.context
        if (ctx != null) {
            // Worked example: in the default layout with the banner VISIBLE, secondaryLayout is
            // hidden. With the banner GONE, or in the alternate layout, it is shown. A null
            // context leaves it as it is.
            if (!NotchPreferences.isAlternateLayout(ctx)) {
                if (ui.bannerState == VISIBLE) {
                    WeatherIslandManager.secondaryLayout?.setVisibility(View.GONE)
                } else {
                    WeatherIslandManager.secondaryLayout?.setVisibility(View.VISIBLE)
                }
            } else {
                WeatherIslandManager.secondaryLayout?.setVisibility(View.VISIBLE)
            }
        }
        // awaitOverlayIdle suspends this coroutine before the monitor is restarted.
        NotchStateStore.awaitOverlayIdle()
        IslandMonitor.restart()
        NotchStateStore.resetTransientState()
    }

        /**
         * Hides infoView. Unlike hideTimeView, it does not offer the idle image afterwards.
         */
        suspend fun hideContentView() {
        val ui = MyAccesibilityService
        if (ui.infoState != VISIBLE) return
        ui.infoView?.setVisibility(View.GONE)
        ui.infoState = GONE

        if (!canShowIsland()) {
            NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
        }

        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)
        pauseMusicIfIdle()
        IslandMonitor.restart()
    }

        /**
         * Hides dataView, the view that showMediaView shows.
         */
        suspend fun hideTimeView() {
        val ui = MyAccesibilityService
        if (ui.dataState != VISIBLE) return
        ui.dataView?.setVisibility(View.GONE)
        ui.dataState = GONE

        if (!canShowIsland()) {
            NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
        }

        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        if (NotchStateStore.isOverlayAllowed()) {
            if (ui.imageState != VISIBLE) showImageView()
        } else {
            hideImage()
        }
        pauseMusicIfIdle()
        IslandMonitor.restart()
    }

        /**
         * Hides badgeView, the view that showAlbumView shows.
         */
        suspend fun hideStatusView() {
        val ui = MyAccesibilityService
        if (ui.badgeState != VISIBLE) return
        ui.badgeView?.setVisibility(View.GONE)
        ui.badgeState = GONE

        if (!canShowIsland()) {
            NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
        }

        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        if (NotchStateStore.isOverlayAllowed()) {
            if (ui.imageState != VISIBLE) showImageView()
        } else {
            hideImage()
        }
        pauseMusicIfIdle()
        IslandMonitor.restart()
    }

        /**
         * Hides footView, the view that showAlbumArt shows.
         */
        suspend fun hideChargingView() {
        val ui = MyAccesibilityService
        if (ui.footState != VISIBLE) return
        ui.footView?.setVisibility(View.GONE)
        ui.footState = GONE

        if (!canShowIsland()) {
            NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
        }

        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)

        if (NotchStateStore.isOverlayAllowed()) {
            if (ui.imageState != VISIBLE) showImageView()
        } else {
            hideImage()
        }
        pauseMusicIfIdle()
        IslandMonitor.restart()
    }

        suspend fun hideBatteryView() {
        val ui = MyAccesibilityService
        if (ui.chipState != VISIBLE) return
        ui.chipView?.setVisibility(View.GONE)
        ui.chipState = GONE

        if (!canShowIsland()) {
            NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
        }

        LiveScoreController.runAutoStart(ui.context)
        BackgroundIslandManager.refresh(ui.context)
        WeatherIslandManager.fetchWeather(ui.context)
        // VoiceRecordingDetector is reset whenever chipView is hidden here. No idle image is
        // offered afterwards.
        VoiceRecordingDetector.reset()
        pauseMusicIfIdle()
        IslandMonitor.restart()
    }

    /**
     * Non-suspending. The weather animation reset and the hostSequenceTask launch happen only when
     * the layout was VISIBLE. The width is never changed here.
     */
    fun hideDefaultView() {
        if (WeatherIslandManager.defaultVisibility == VISIBLE) {
            WeatherIslandManager.rootLayout?.setVisibility(View.GONE)
            WeatherIslandManager.defaultVisibility = GONE
            WeatherIslandManager.resetActiveAnimation()
            WeatherIslandManager.stopVisibleIfDetached()
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch { hostSequenceTask() }
            IslandMonitor.restart()
        }
    }

    fun hideCallView() {
        val ui = MyAccesibilityService
        if (ui.mainState != VISIBLE) return
        ui.mainView?.setVisibility(View.GONE)
        ui.mainState = GONE
        // Hides mainView, which handleMusicState shows, and stops the third rotation that
        // handleMusicState also manages.
        RotationAnimator.INSTANCE.stopThirdRotation(false)

        val ctx = ui.context
        // launchTask runs only when call history is enabled, and it is launched without waiting.
        if (NotchPreferences.isCallHistoryEnabled(ctx)) {
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch { launchTask() }
        }

        IslandMonitor.restart()
    }

    fun canShowIsland(force: Boolean = false): Boolean {
        val ui = MyAccesibilityService
        // Without force, a visible image counts as a shown island by itself. With force, both the
        // image and the suppressed banner are ignored.
        if (!force && ui.imageState == VISIBLE) return true

        // mainState, callState, sideState and bottomState are not counted. Worked example: if only
        // the banner is VISIBLE and isSuppressedState is true, the result is true without force
        // and false with force.
        return ui.hintState == VISIBLE ||
            ui.panelState == VISIBLE ||
            ui.topState == VISIBLE ||
            ui.dataState == VISIBLE ||
            ui.badgeState == VISIBLE ||
            ui.footState == VISIBLE ||
            ui.infoState == VISIBLE ||
            ui.chipState == VISIBLE ||
            BackgroundIslandManager.hiddenVisibility == VISIBLE ||
            ui.noticeState == VISIBLE ||
            ui.alertState == VISIBLE ||
            (!force &&
                ui.bannerState == VISIBLE &&
                NotchPreferences.isSuppressedState(ui.context))
    }

        fun showStatusView() {
        val allowed = NotchLayout.isNotchVisible(true)
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        // The card is laid out only when both leftCardView and lastVisibilityMode are non-null.
        ui.leftCardView?.let { card ->
            NotchLayout.lastVisibilityMode?.let {
                OverlayController2.postOrientationLayout(card, ui.mainRoot, NotchLayout.rotation, it)
            }
        }
        (ui.callView as FlexibleRelativeLayout?)?.updateForScreenWidth()
        // No other view is hidden and the width is not changed. hideIslandView undoes this.
        ui.callView?.setVisibility(View.VISIBLE)
        ui.callState = VISIBLE
        NotchStateStore.resetTransientState()
    }


        fun showPhoneView() {
        val allowed = NotchLayout.isNotchVisible(true)
        val ui = MyAccesibilityService
        val enabled = isIslandModuleEnabledWithCache()
        if (!(allowed && enabled)) {
            return
        }
        // Same flow as showStatusView, using the right card and sideView. hideViewIfHidden undoes
        // it.
        ui.rightCardView?.let { card ->
            NotchLayout.lastVisibilityMode?.let {
                OverlayController2.postOrientationLayout(card, ui.mainRoot, NotchLayout.rotation, it)
            }
        }
        (ui.sideView as FlexibleRelativeLayout?)?.updateForScreenWidth()
        ui.sideView?.setVisibility(View.VISIBLE)
        ui.sideState = VISIBLE
        NotchStateStore.resetTransientState()
    }




}

package app.notch2

import android.view.View
import android.widget.RelativeLayout
import com.zentenix.notchscreenviex.askAI.AskAiManager
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.serviceutils.WelcomeViewManager

object PanelVisibilityController {

    /**
     * Shows the panel that [view] belongs to, or just makes [view] visible
     * if it is none of the known panel layouts.
     */
    fun restoreLayout(view: RelativeLayout?) {
        // Matching is by reference against the holder's current views, checked top to bottom, so
        // the first branch whose layout is the same object wins. A null view matches any holder
        // slot that is still null.
        if (view == NotchLayoutHolder.homeLayout) {
            // The home layout brings up the whole overlay root rather than only itself.
            showOverlayRoot()
        } else if (view == NotchLayoutHolder.team_2_name) {
            showTeamNamePanelWithService()
        } else if (view == NotchLayoutHolder.o_time_layout) {
            showTimePanelWithService()
        } else if (view == NotchLayoutHolder.notch_l) {
            showNotchLPanel()
        } else if (view == NotchLayoutHolder.notch_bottom_layout) {
            showNotchBottomPanel()
        } else if (view == NotchLayoutHolder.notch_body_layout) {
            showNotchBodyPanel()
        } else if (view == NotchLayoutHolder.notification_content_layout) {
            showNotificationContentPanel()
        } else if (view == NotchLayoutHolder.flex_wrapper) {
            showFlexWrapperPanel()
        } else if (view == NotchLayoutHolder.quickResponseLayout) {
            showQuickResponsePanelWithService()
        } else if (view == NotchLayoutHolder.small_wave_wal) {
            showSmallWavePanel()
        } else if (view == NotchLayoutHolder.notch_small_call_secondScreen) {
            showSecondScreenPanel()
        } else if (view == NotchLayoutHolder.smallCall_rl) {
            showSmallCallRlPanel()
        } else if (view == NotchLayoutHolder.notch_left) {
            showNotchLeftPanel()
        } else if (view == NotchLayoutHolder.notch_rl_call) {
            showNotchRlCallPanel()
        } else if (view == NotchLayoutHolder.ongoing_l) {
            showOngoingPanel()
        } else if (view == NotchLayoutHolder.notch_rl) {
            showNotchRlPanel()
        } else if (view == NotchLayoutHolder.notch_call) {
            showNotchCallPanel()
        } else if (view == NotchLayoutHolder.rl_wal) {
            showWalPanel()
        } else if (view == NotchLayoutHolder.notch_rl_boddy) {
            showNotchRlBodyPanel()
        } else if (view == NotchLayoutHolder.StandByLayout) {
            showStandByPanel()
        } else if (view == NotchLayoutHolder.weatherLayout) {
            showWeatherPanel()
        } else if (view == NotchLayoutHolder.view_main_content) {
            showMainContentPanel()
        } else if (view == NotchLayoutHolder.rl_notch_notification_first) {
            showNotificationFirstPanel()
        } else if (view == NotchLayoutHolder.rl_h) {
            showRlHPanel()
        } else if (view == NotchLayoutHolder.music_wal_rl) {
            showMusicWalPanelWithService()
        } else if (view == NotchLayoutHolder.small_call) {
            showSmallCallPanelWithService()
        } else if (view == NotchLayoutHolder.notchscorehelper) {
            showScoreHelperPanelWithService()
        } else if (view == NotchLayoutHolder.ll) {
            showLlPanelWithService()
        } else if (view != null) {
            MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
        }
    }

    /** Shows the ringer-mode alert panel (notchRelativeLayout) with the overlay root, without the quick panel. */
    fun showNotchPanel() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        // The alert takes the welcome's place.
        hideNotchLPanel()
        NotchLayoutHolder.notchRelativeLayout?.visibility = View.VISIBLE
        NotchLayoutHolder.notchRelativeLayoutVisibility = View.VISIBLE
    }

    /** Makes the overlay root and home layout visible. */
    fun showOverlayRoot() {
        // If the service instance has no overlay root yet, the safe call skips it, and the holder
        // fields below are still updated.
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.homeLayout?.visibility = View.VISIBLE
        // The stored state is kept in step with the view, so later guard checks see the panel as
        // shown.
        NotchLayoutHolder.notchVisibility = View.VISIBLE
    }

    /** Hides the notch_rl_call panel. Only hides if its state is VISIBLE, unless [force] is true. */
    fun hideNotchRlCallPanel(isCancel: Boolean = false, force: Boolean = false) {
        // The guard reads featureMotionVisibility, while the field cleared below is
        // recordingVisibility. Clearing it therefore leaves this guard's outcome unchanged for the
        // next call.
        if (NotchLayoutHolder.featureMotionVisibility == View.VISIBLE || force) {
            NotchLayoutHolder.notch_rl_call?.visibility = View.GONE
            NotchLayoutHolder.recordingVisibility = View.GONE
            NotchLayoutHolder.notch_hide_layout?.visibility = View.GONE
            // Store defaults are reset only on a cancel. A plain hide keeps the current store
            // state.
            if (isCancel) {
                NotchStateStore.resetDefaults()
            }
        }
    }

    /** Hides the second screen panel. Only hides if its state is VISIBLE, unless [isFrom16] is true. */
    fun hideSecondScreenPanel(isFrom16: Boolean = false) {
        // With isFrom16 the views are hidden even when mapVisibility is not VISIBLE.
        if (NotchLayoutHolder.mapVisibility == View.VISIBLE || isFrom16) {
            NotchLayoutHolder.notch_small_call_secondScreen?.visibility = View.GONE
            NotchLayoutHolder.alarmState = View.GONE
            NotchLayoutHolder.rl_alarm?.visibility = View.GONE
            NotchLayoutHolder.alarm_wal_rl?.visibility = View.GONE
            // mainContentLayout is hidden together with this panel. Showing the panel again does
            // not restore it.
            NotchLayoutHolder.mainContentLayout?.visibility = View.GONE
        }
    }

    /** Hides the main content panel. Only hides if its state is VISIBLE, unless [isFrom] is true. */
    fun hideMainContentPanel(isFrom: Boolean = false) {
        if (NotchLayoutHolder.notifOpenState == View.VISIBLE || isFrom) {
            NotchLayoutHolder.view_main_content?.visibility = View.GONE
            NotchLayoutHolder.stopVisibility = View.GONE
            NotchLayoutHolder.mainContentOverlay?.visibility = View.GONE
            // The weather animation is reset only when the hide actually runs, not when the guard
            // skips.
            WeatherIslandManager.resetActiveAnimation()
        }
    }

    /** Shows the standby panel and root overlay. */
    fun showStandByPanel() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.StandByLayout?.visibility = View.VISIBLE
        NotchLayoutHolder.visibilityC = View.VISIBLE
    }

    /** Shows the notch_rl_boddy panel. */
    fun showNotchRlBodyPanel() {
        NotchLayoutHolder.notch_rl_boddy?.visibility = View.VISIBLE
        NotchLayoutHolder.bigvisibility = View.VISIBLE
    }

    /** Hides the digital stand-by face (rl_h is its top). Only hides if its state is VISIBLE, unless [isFrom7] is true. */
    fun hideRlHPanel(isFrom7: Boolean = false) {
        // Gated on featureHighlightsVisibility; rotationCtl is the field cleared here.
        if (NotchLayoutHolder.featureHighlightsVisibility == View.VISIBLE || isFrom7) {
            NotchLayoutHolder.digitalStandByLayout?.visibility = View.GONE
            NotchLayoutHolder.rl_h?.visibility = View.GONE
            NotchLayoutHolder.rotationCtl = View.GONE
            NotchLayoutHolder.wmQuickResponse?.visibility = View.GONE
        }
    }

    /** Hides the team name panel and resets the music animation if it was dismissed. */
    fun hideTeamNamePanel(isFrom7: Boolean = false) {
        if (NotchLayoutHolder.team1ScoreStatus == View.VISIBLE || isFrom7) {
            NotchLayoutHolder.team_2_name?.visibility = View.GONE
            NotchLayoutHolder.team2ScoreVisibility = View.GONE
            NotchLayoutHolder.recordingLayout?.visibility = View.GONE
            // The main rotation stops before the media check, so it stops even if that check
            // throws.
            RotationAnimator.INSTANCE.stopMainRotation(false)
            // Any exception from the media state or the animation is swallowed. The panel stays
            // hidden and the dismissed flag may remain set.
            try {
                if (MediaArtUpdater.dismissed) {
                    // The animation is rewound to frame 0 before v() is called, and the dismissed
                    // flag is cleared only after both steps succeed.
                    NotchLayoutHolder.musicAnim?.progress = 0f
                    NotchLayoutHolder.musicAnim?.pauseAnimation()
                    MediaArtUpdater.dismissed = false
                }
            } catch (e: Exception) {
            }
        }
    }

    /** Hides the notch_l panel. Only hides if its state is VISIBLE, unless [isFromTextManager] is true. */
    fun hideNotchLPanel(isFromTextManager: Boolean = false) {
        if (NotchLayoutHolder.weatherVisibility == View.VISIBLE || isFromTextManager) {
            NotchLayoutHolder.notch_l?.visibility = View.GONE
            NotchLayoutHolder.notchLVisibility = View.GONE
            NotchLayoutHolder.bottomLayout?.visibility = View.GONE
            // The welcome view is reset only when this hide runs.
            WelcomeViewManager.resetWelcome()
        }
    }

    /** Shows the small wave panel. */
    fun showSmallWavePanel() {
        NotchLayoutHolder.small_wave_wal?.visibility = View.VISIBLE
        NotchLayoutHolder.visibility2 = View.VISIBLE
    }

    /** Shows the ongoing panel and root overlay. */
    fun showOngoingPanel() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.ongoing_l?.visibility = View.VISIBLE
        NotchLayoutHolder.visibility3 = View.VISIBLE
    }

    /** Hides the score helper panel. Only hides if its state is VISIBLE, unless [isFrom8] is true. */
    fun hideScoreHelperPanel(isFrom8: Boolean = false) {
        if (NotchLayoutHolder.callVisibility == View.VISIBLE || isFrom8) {
            NotchLayoutHolder.notchscorehelper?.visibility = View.GONE
            NotchLayoutHolder.askAiRootLayout?.visibility = View.GONE
            NotchLayoutHolder.titleVisibility = View.GONE
            NotchLayoutHolder.ongoing_firstRl?.visibility = View.GONE
            // Hiding this panel ends the Ask-AI session and releases the speech recognizer.
            AskAiManager.resetSession(true)
        }
    }

    /** Hides the quick response panel; the flag is cleared in every case. */
    fun hideQuickResponsePanel(isFrom: Boolean = false) {
        // The reset below runs only when the guard passes.
        if (NotchLayoutHolder.quickVisibility == View.VISIBLE || isFrom) {
            NotchLayoutHolder.quickResponseLayout?.visibility = View.GONE
            NotchLayoutHolder.quickResponseVisibility = View.GONE
            NotchLayoutHolder.firstRl_wal?.visibility = View.GONE
            NotchStateStore.resetState()
        }
        // This is outside the guard, so the flag becomes false even when nothing was hidden.
        FlagStore.setFlagValue(false)
    }

    /** Hides the root service overlay if all panels are hidden, or always when [isCancel] is true. */
    fun hideServiceView(isCancel: Boolean = false) {
        // The root overlay goes away only when every listed state is not VISIBLE. Any one VISIBLE
        // field keeps it shown unless isCancel is set. This list differs from the one in
        // anyPanelHidden, so the two can disagree about a panel.
        if (isCancel || (NotchLayoutHolder.leftVisibility != View.VISIBLE
                    && NotchLayoutHolder.quickVisibility != View.VISIBLE
                    && NotchLayoutHolder.team1ScoreStatus != View.VISIBLE
                    && NotchLayoutHolder.trialVisibility != View.VISIBLE
                    && NotchLayoutHolder.featureMotionVisibility != View.VISIBLE
                    && NotchLayoutHolder.weatherVisibility2 != View.VISIBLE
                    && NotchLayoutHolder.closeVisibility != View.VISIBLE
                    && NotchLayoutHolder.digitalStandByVisibility != View.VISIBLE
                    && NotchLayoutHolder.analogBackgroundVisibility != View.VISIBLE
                    && NotchLayoutHolder.watchAdVisibility != View.VISIBLE
                    && NotchLayoutHolder.notifOpenState != View.VISIBLE
                    && NotchLayoutHolder.notifStateCode != View.VISIBLE
                    && NotchLayoutHolder.overlayPanelVisibility != View.VISIBLE
                    && NotchLayoutHolder.topVisibility != View.VISIBLE
                    && NotchLayoutHolder.notchWidth != View.VISIBLE
                    && NotchLayoutHolder.featureHighlightsVisibility != View.VISIBLE
                    && NotchLayoutHolder.cardVisibility != View.VISIBLE
                    && NotchLayoutHolder.standByOverlayFlag != View.VISIBLE
                    && NotchLayoutHolder.callVisibility != View.VISIBLE
                    && NotchLayoutHolder.notchStateFlag != View.VISIBLE)
        ) {
            // Only the root is hidden. Child views and their state fields keep their values, so a
            // later show of the root reveals whatever children are still VISIBLE.
            MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.GONE
        }
    }

    /** Shows the notch_rl panel. */
    fun showNotchRlPanel() {
        NotchLayoutHolder.notch_rl?.visibility = View.VISIBLE
        NotchLayoutHolder.extraVisibility = View.VISIBLE
    }

    /** Shows the notch call panel and root overlay. */
    fun showNotchCallPanel() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.notch_call?.visibility = View.VISIBLE
        NotchLayoutHolder.visibilityT9 = View.VISIBLE
    }

    /** Hides the notch call panel. Only hides if its state is VISIBLE, unless [force] is true. */
    fun hideNotchCallPanel(force: Boolean = false) {
        if (NotchLayoutHolder.digitalStandByVisibility == View.VISIBLE || force) {
            NotchLayoutHolder.notch_call?.visibility = View.GONE
            NotchLayoutHolder.visibilityT9 = View.GONE
            NotchLayoutHolder.notchCallOverlay?.visibility = View.GONE
        }
    }

    /** Hides the smallCall_rl panel. Only hides if its state is VISIBLE, unless [isFrom3] is true. */
    fun hideSmallCallRlPanel(isFrom3: Boolean = false) {
        if (NotchLayoutHolder.smallCallVisibility == View.VISIBLE || isFrom3) {
            NotchLayoutHolder.smallCall_rl?.visibility = View.GONE
            NotchLayoutHolder.notifVisibility = View.GONE
            NotchLayoutHolder.secondRl?.visibility = View.GONE
        }
    }

    /** Hides the flex wrapper panel. Only hides if its state is VISIBLE, unless [isFrom12] is true. */
    fun hideFlexWrapperPanel(isFrom12: Boolean = false) {
        if (NotchLayoutHolder.notifStateCode == View.VISIBLE || isFrom12) {
            NotchLayoutHolder.flex_wrapper?.visibility = View.GONE
            NotchLayoutHolder.otherCallVisibility = View.GONE
            NotchLayoutHolder.newTextView22?.visibility = View.GONE
            NotchLayoutHolder.flexWrapperOverlay?.visibility = View.GONE
        }
    }

    /** Returns true if any panel's visibility state is VISIBLE. */
    fun anyPanelHidden(): Boolean {
        // The negated chain of "not VISIBLE" checks is true as soon as any one listed field equals
        // View.VISIBLE. For example, with only alarmVisibility VISIBLE the result is true.
        return !(NotchLayoutHolder.team1ScoreStatus != View.VISIBLE
                && NotchLayoutHolder.mapVisibility != View.VISIBLE
                && NotchLayoutHolder.smallCallVisibility != View.VISIBLE
                && NotchLayoutHolder.digitalStandByVisibility != View.VISIBLE
                && NotchLayoutHolder.quickVisibility != View.VISIBLE
                && NotchLayoutHolder.digitalVisibility != View.VISIBLE
                && NotchLayoutHolder.featureMotionVisibility != View.VISIBLE
                && NotchLayoutHolder.walPanelVisibility != View.VISIBLE
                && NotchLayoutHolder.leftVisibility != View.VISIBLE
                && NotchLayoutHolder.trialVisibility != View.VISIBLE
                && NotchLayoutHolder.notifAnimState != View.VISIBLE
                && NotchLayoutHolder.stopWatchVisibility != View.VISIBLE
                && NotchLayoutHolder.topVisibility != View.VISIBLE
                && NotchLayoutHolder.notifStateCode != View.VISIBLE
                && NotchLayoutHolder.alarmVisibility != View.VISIBLE
                && NotchLayoutHolder.timerVisibility != View.VISIBLE
                && NotchLayoutHolder.analogBackgroundVisibility != View.VISIBLE
                && NotchLayoutHolder.shortcutVisibility != View.VISIBLE
                && NotchLayoutHolder.weatherVisibility2 != View.VISIBLE
                && NotchLayoutHolder.closeVisibility != View.VISIBLE
                && NotchLayoutHolder.watchAdVisibility != View.VISIBLE
                && NotchLayoutHolder.notifOpenState != View.VISIBLE
                && NotchLayoutHolder.weatherVisibility != View.VISIBLE
                && NotchLayoutHolder.featureHighlightsVisibility != View.VISIBLE
                && NotchLayoutHolder.cardVisibility != View.VISIBLE
                && NotchLayoutHolder.standByOverlayFlag != View.VISIBLE
                && NotchLayoutHolder.callVisibility != View.VISIBLE
                && NotchLayoutHolder.notchStateFlag != View.VISIBLE)
    }

    /** Shows the weather panel and root overlay. */
    fun showWeatherPanel() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.weatherLayout?.visibility = View.VISIBLE
        NotchLayoutHolder.extraVisibility2 = View.VISIBLE
    }

    /** Shows the notch_rl_call panel. */
    fun showNotchRlCallPanel() {
        NotchLayoutHolder.notch_rl_call?.visibility = View.VISIBLE
        NotchLayoutHolder.recordingVisibility = View.VISIBLE
    }

    /** Shows the main content panel and root overlay. */
    fun showMainContentPanel() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.view_main_content?.visibility = View.VISIBLE
        NotchLayoutHolder.stopVisibility = View.VISIBLE
    }

    /** Hides the rl_wal panel. Only hides if its state is VISIBLE, unless [isFrom2] is true. */
    fun hideWalPanel(isFrom2: Boolean = false) {
        if (NotchLayoutHolder.walPanelVisibility == View.VISIBLE || isFrom2) {
            NotchLayoutHolder.rl_wal?.visibility = View.GONE
            NotchLayoutHolder.rlWalVisibility = View.GONE
            NotchLayoutHolder.notiband_wal_rl?.visibility = View.GONE
        }
    }

    /** Hides the notification content panel. Only hides if its state is VISIBLE, unless [isFromTextManager2] is true. */
    fun hideNotificationContentPanel(isFromTextManager2: Boolean = false) {
        if (NotchLayoutHolder.topVisibility == View.VISIBLE || isFromTextManager2) {
            NotchLayoutHolder.notification_content_layout?.visibility = View.GONE
            NotchLayoutHolder.ongoingVisibility = View.GONE
            NotchLayoutHolder.notificationContentOverlay?.visibility = View.GONE
            NotchLayoutHolder.timerLayout?.visibility = View.GONE
        }
    }

    /** Shows the rl_h panel and root overlay. */
    fun showRlHPanel() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.rl_h?.visibility = View.VISIBLE
        NotchLayoutHolder.rotationCtl = View.VISIBLE
    }

    /** Shows the notch_l panel and root overlay. */
    fun showNotchLPanel() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.notch_l?.visibility = View.VISIBLE
        NotchLayoutHolder.notchLVisibility = View.VISIBLE
    }

    /** Shows the score helper panel and root overlay. */
    fun showScoreHelperPanelWithService() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.notchscorehelper?.visibility = View.VISIBLE
        NotchLayoutHolder.titleVisibility = View.VISIBLE
    }

    /** Hides the small call panel. Only hides if its state is VISIBLE, unless [isFrom6] is true. */
    fun hideSmallCallPanel(isFrom6: Boolean = false) {
        // Gated on standByOverlayFlag; analogVisibility is the field cleared here.
        if (NotchLayoutHolder.standByOverlayFlag == View.VISIBLE || isFrom6) {
            NotchLayoutHolder.small_call?.visibility = View.GONE
            NotchLayoutHolder.analogVisibility = View.GONE
            NotchLayoutHolder.wave_wal?.visibility = View.GONE
        }
    }

    /** Hides the home layout. Only hides if its state is VISIBLE, unless [isFrom1] is true. */
    fun hideRootOverlay(isFrom1: Boolean = false) {
        // Unlike showOverlayRoot, this leaves the overlay root itself visible and hides only the
        // home layout and notch_radius.
        if (NotchLayoutHolder.leftVisibility == View.VISIBLE || isFrom1) {
            NotchLayoutHolder.homeLayout?.visibility = View.GONE
            NotchLayoutHolder.notchVisibility = View.GONE
            NotchLayoutHolder.notch_radius?.visibility = View.GONE
        }
    }

    /** Shows the smallCall_rl panel. */
    fun showSmallCallRlPanel() {
        NotchLayoutHolder.smallCall_rl?.visibility = View.VISIBLE
        NotchLayoutHolder.notifVisibility = View.VISIBLE
    }

    /** Shows the rl_wal panel. */
    fun showWalPanel() {
        NotchLayoutHolder.rl_wal?.visibility = View.VISIBLE
        NotchLayoutHolder.rlWalVisibility = View.VISIBLE
    }

    /** Hides the music_wal_rl panel. Only hides if its state is VISIBLE, unless [isFrom5] is true. */
    fun hideMusicWalPanel(isFrom5: Boolean = false) {
        if (NotchLayoutHolder.cardVisibility == View.VISIBLE || isFrom5) {
            NotchLayoutHolder.music_wal_rl?.visibility = View.GONE
            NotchLayoutHolder.topVisibility2 = View.GONE
            NotchLayoutHolder.musicWalOverlay?.visibility = View.GONE
        }
    }

    /** Hides the standby panel. Only hides if its state is VISIBLE, unless [isFrom11] is true. */
    fun hideStandByPanel(isFrom11: Boolean = false) {
        if (NotchLayoutHolder.analogBackgroundVisibility == View.VISIBLE || isFrom11) {
            NotchLayoutHolder.StandByLayout?.visibility = View.GONE
            NotchLayoutHolder.visibilityC = View.GONE
            NotchLayoutHolder.rl?.visibility = View.GONE
        }
    }

    /** Hides the analog stand-by face. Only hides if its state (notchHeightSpec) is VISIBLE. */
    fun hideAnalogStandByPanel() {
        if (NotchLayoutHolder.notchHeightSpec == View.VISIBLE) {
            NotchLayoutHolder.featureHighlightsBg?.visibility = View.GONE
            NotchLayoutHolder.setNotchHeightSpec(View.GONE)
        }
    }

    /** Shows the small call panel and root overlay. */
    fun showSmallCallPanelWithService() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.small_call?.visibility = View.VISIBLE
        NotchLayoutHolder.analogVisibility = View.VISIBLE
    }

    /** Shows the music_wal_rl panel and root overlay. */
    fun showMusicWalPanelWithService() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.music_wal_rl?.visibility = View.VISIBLE
        NotchLayoutHolder.topVisibility2 = View.VISIBLE
    }

    /** Hides the ll panel. Only hides if its state is VISIBLE, unless [isFrom] is true. */
    fun hideLlPanel(isFrom: Boolean = false) {
        if (NotchLayoutHolder.notchStateFlag == View.VISIBLE || isFrom) {
            NotchLayoutHolder.ll?.visibility = View.GONE
            NotchLayoutHolder.notchBottomVisibility = View.GONE
            NotchLayoutHolder.bodyFrame?.visibility = View.GONE
        }
    }

    /** Hides the notch_rl_boddy panel with its background content. */
    fun hideNotchRlBodyPanel(isFrom9: Boolean = false) {
        // Three extra background views are hidden with this panel. showNotchRlBodyPanel restores
        // only the panel itself.
        if (NotchLayoutHolder.shortcutVisibility == View.VISIBLE || isFrom9) {
            NotchLayoutHolder.notch_rl_boddy?.visibility = View.GONE
            NotchLayoutHolder.bigvisibility = View.GONE
            NotchLayoutHolder.rlBodyWaveLayout?.visibility = View.GONE
            NotchLayoutHolder.wave_wal_rl?.visibility = View.GONE
            NotchLayoutHolder.rlBodyOverlay?.visibility = View.GONE
        }
    }

    /** Shows the ll panel and root overlay. */
    fun showLlPanelWithService() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.ll?.visibility = View.VISIBLE
        NotchLayoutHolder.notchBottomVisibility = View.VISIBLE
    }

    /** Shows the time panel and root overlay. */
    fun showTimePanelWithService() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.o_time_layout?.visibility = View.VISIBLE
        NotchLayoutHolder.expiryVisibility = View.VISIBLE
    }

    /** Hides the time panel. Only hides if its state is VISIBLE, unless [isFrom14] is true. */
    fun hideTimePanel(isFrom14: Boolean = false) {
        if (NotchLayoutHolder.trialVisibility == View.VISIBLE || isFrom14) {
            NotchLayoutHolder.o_time_layout?.visibility = View.GONE
            NotchLayoutHolder.expiryVisibility = View.GONE
            NotchLayoutHolder.motion_l?.visibility = View.GONE
            // The time sync is told about the hide only when the views were actually hidden.
            AlarmSync.onPanelHidden()
        }
    }

    /** Hides the small wave panel. Only hides if it is currently visible, unless [queueDismissCallChain] is true. */
    fun hideSmallWavePanel(queueDismissCallChain: Boolean = false) {
        var flag = false
        // This guard reads the live view's visibility instead of a stored state field. A null view
        // counts as not visible.
        if (NotchLayoutHolder.small_wave_wal?.visibility == View.VISIBLE) {
            flag = true
        }
        if (flag || queueDismissCallChain) {
            // The job restarts only when the panel really was visible. A forced hide of an already
            // hidden panel skips the restart but still clears the store state.
            if (flag) {
                FeedbackController.restartJob()
            }
            NotchLayoutHolder.small_wave_wal?.visibility = View.GONE
            NotchLayoutHolder.visibility2 = View.GONE
            NotchLayoutHolder.smallWaveOverlay?.visibility = View.GONE
            NotchStateStore.clearState()
        }
    }

    /** Shows the notch_left panel. */
    fun showNotchLeftPanel() {
        // The alarm is stopped before the panel appears. hideNotchLeftPanel restarts it, but only
        // when its guard passes.
        AlarmSync.stopAlarm()
        NotchLayoutHolder.notch_left?.visibility = View.VISIBLE
        NotchLayoutHolder.centerVisibility = View.VISIBLE
    }

    /** Shows the first notification panel. */
    fun showNotificationFirstPanel() {
        NotchLayoutHolder.rl_notch_notification_first?.visibility = View.VISIBLE
        NotchLayoutHolder.displayMode = View.VISIBLE
    }

    /** Hides the notch_left panel. Only hides if its state is VISIBLE, unless [isFrom13] is true. */
    fun hideNotchLeftPanel(isFrom13: Boolean = false) {
        if (NotchLayoutHolder.notifAnimState == View.VISIBLE || isFrom13) {
            NotchLayoutHolder.notch_left?.visibility = View.GONE
            NotchLayoutHolder.centerVisibility = View.GONE
            NotchLayoutHolder.ring_l?.visibility = View.GONE
            // The animation is reset before the alarm restarts.
            OverlayController2.resetAnimation()
            AlarmSync.restartAlarm()
        }
    }

    /** Hides the ongoing panel. Only hides if its state is VISIBLE, unless [isFrom10] is true. */
    fun hideOngoingPanel(queueDismissCallChain: Boolean = false, isFrom10: Boolean = false) {
        if (NotchLayoutHolder.weatherVisibility2 == View.VISIBLE || isFrom10) {
            NotchLayoutHolder.ongoing_l?.visibility = View.GONE
            NotchLayoutHolder.visibility3 = View.GONE
            NotchLayoutHolder.rl_alert?.visibility = View.GONE
            // Defaults are reset only when queueDismissCallChain is set and the guard passed. That
            // flag alone does not force the hide; only isFrom10 does.
            if (queueDismissCallChain) {
                NotchStateStore.resetDefaults()
            }
        }
    }

    /** Shows the notch body panel. */
    fun showNotchBodyPanel() {
        NotchLayoutHolder.notch_body_layout?.visibility = View.VISIBLE
        NotchLayoutHolder.notchBodyVisibility = View.VISIBLE
    }

    /** Hides the notch body panel. Only hides if its state is VISIBLE, unless [force] is true. */
    fun hideNotchBodyPanel(force: Boolean = false) {
        if (NotchLayoutHolder.timerVisibility == View.VISIBLE || force) {
            NotchLayoutHolder.notch_body_layout?.visibility = View.GONE
            NotchLayoutHolder.notchBodyVisibility = View.GONE
            NotchLayoutHolder.notchBodyOverlay?.visibility = View.GONE
        }
    }

    /** Shows the notch bottom panel and root overlay. */
    fun showNotchBottomPanel() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.notch_bottom_layout?.visibility = View.VISIBLE
        NotchLayoutHolder.notchBottomVisibility2 = View.VISIBLE
    }

    /** Hides the first notification panel. Only hides if its state is VISIBLE, unless [isFrom4] is true. */
    fun hideNotificationFirstPanel(isFrom4: Boolean = false) {
        if (NotchLayoutHolder.stopWatchVisibility == View.VISIBLE || isFrom4) {
            NotchLayoutHolder.rl_notch_notification_first?.visibility = View.GONE
            NotchLayoutHolder.displayMode = View.GONE
            NotchLayoutHolder.second_call_rlLayout?.visibility = View.GONE
            // The feature highlight is hidden along with this panel, but only when the guard
            // passes.
            ConfigStore.hideFeature()
        }
    }

    /** Hides the notch_rl panel. Only hides if its state is VISIBLE, unless [force] is true. */
    fun hideNotchRlPanel(force: Boolean = false) {
        if (NotchLayoutHolder.closeVisibility == View.VISIBLE || force) {
            NotchLayoutHolder.notch_rl?.visibility = View.GONE
            NotchLayoutHolder.extraVisibility = View.GONE
            NotchLayoutHolder.notch_container_layout?.visibility = View.GONE
        }
    }

    /** Shows the second screen panel. */
    fun showSecondScreenPanel() {
        NotchLayoutHolder.notch_small_call_secondScreen?.visibility = View.VISIBLE
        NotchLayoutHolder.alarmState = View.VISIBLE
    }

    /** Shows the team name panel and root overlay. */
    fun showTeamNamePanelWithService() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.team_2_name?.visibility = View.VISIBLE
        NotchLayoutHolder.team2ScoreVisibility = View.VISIBLE
    }

    /** Shows the quick response panel and root overlay. */
    fun showQuickResponsePanelWithService() {
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        NotchLayoutHolder.quickResponseLayout?.visibility = View.VISIBLE
        NotchLayoutHolder.quickResponseVisibility = View.VISIBLE
    }

    /** Shows the flex wrapper panel. */
    fun showFlexWrapperPanel() {
        NotchLayoutHolder.flex_wrapper?.visibility = View.VISIBLE
        NotchLayoutHolder.otherCallVisibility = View.VISIBLE
    }

    /** Hides the notch bottom panel. Only hides if its state is VISIBLE, unless [isFrom2] is true. */
    fun hideNotchBottomPanel(isFrom2: Boolean = false) {
        if (NotchLayoutHolder.alarmVisibility == View.VISIBLE || isFrom2) {
            NotchLayoutHolder.notch_bottom_layout?.visibility = View.GONE
            NotchLayoutHolder.notchBottomVisibility2 = View.GONE
            NotchLayoutHolder.motion_wal_rl?.visibility = View.GONE
        }
    }

    /** Hides the weather panel. Only hides if its state is VISIBLE, unless [isFromSettingManager] is true. */
    fun hideWeatherPanel(isFromSettingManager: Boolean = false) {
        // Gated on watchAdVisibility; extraVisibility2 is the field cleared here.
        if (NotchLayoutHolder.watchAdVisibility == View.VISIBLE || isFromSettingManager) {
            NotchLayoutHolder.weatherLayout?.visibility = View.GONE
            NotchLayoutHolder.extraVisibility2 = View.GONE
            NotchLayoutHolder.view_main2?.visibility = View.GONE
        }
    }

    /** Shows the notification content panel. */
    fun showNotificationContentPanel() {
        NotchLayoutHolder.notification_content_layout?.visibility = View.VISIBLE
        NotchLayoutHolder.ongoingVisibility = View.VISIBLE
    }

    // ── Panels by what they show; each state named after its content guards one hide above ──

    /** The music panel (team_2_name, state team1ScoreStatus); its hide also rewinds the music animation. */
    fun hideMusicPanel(force: Boolean = false) {
        hideTeamNamePanel(force)
    }

    /** The phone-call panel (notch_rl_call), the one CallOverlayController closes when a call ends. */
    fun hideCallPanel(force: Boolean = false) {
        hideNotchRlCallPanel(force = force)
    }

    /** The timer panel (notch_body_layout, state timerVisibility). */
    fun hideTimerPanel(force: Boolean = false) {
        hideNotchBodyPanel(force)
    }

    /** The alarm panel (notch_bottom_layout, state alarmVisibility). */
    fun hideAlarmPanel(force: Boolean = false) {
        hideNotchBottomPanel(force)
    }

    /** The notification content panel alone; the first-notification panel is left as it is. */
    fun hideNotificationPanelOnly(force: Boolean = false) {
        hideNotificationContentPanel(force)
    }

    /** The face-unlock animation (notchLottie, state faceUnlockVisibility), while it is showing. */
    fun hideFaceUnlockPanel() {
        if (NotchLayoutHolder.faceUnlockVisibility == View.VISIBLE) {
            NotchLayoutHolder.notchLottie?.visibility = View.GONE
            NotchLayoutHolder.faceUnlockVisibility = View.GONE
        }
    }

    /** The charging island: hidden, and its animating flag cleared, while it is showing. */
    suspend fun hideChargingPanel() {
        BatteryNotchController.resetCharging()
    }

    /** The small notification panels: quick response and first notification. */
    fun hideSidePanels() {
        hideQuickResponsePanel()
        hideNotificationFirstPanel()
    }

    /** The expanded notification panels: notification content and main content. */
    fun hideMainPanels() {
        hideNotificationContentPanel()
        hideMainContentPanel()
    }

    /** Puts the call side view in step with its stored state (NotchLayoutHolder.panelVisibility). */
    fun refresh() {
        NotchLayoutHolder.notchSide?.visibility = NotchLayoutHolder.panelVisibility
    }

    /** The alarm went away: its panel closes; with [force] even when its state is not VISIBLE. */
    fun reset(force: Boolean = false) {
        hideAlarmPanel(force)
    }

    /**
     * Hides every island panel that is showing, so a view that takes the whole island (Ask AI)
     * shows alone. Each hide keeps its own guard, so panels already hidden are left as they are;
     * the home layout and the root overlay stay up.
     */
    fun hidePanels() {
        hideNotchRlCallPanel()
        hideSecondScreenPanel()
        hideMainContentPanel()
        hideRlHPanel()
        hideTeamNamePanel()
        hideNotchLPanel()
        hideScoreHelperPanel()
        hideQuickResponsePanel()
        hideNotchCallPanel()
        hideSmallCallRlPanel()
        hideFlexWrapperPanel()
        hideWalPanel()
        hideNotificationContentPanel()
        hideSmallCallPanel()
        hideMusicWalPanel()
        hideStandByPanel()
        hideAnalogStandByPanel()
        hideLlPanel()
        hideNotchRlBodyPanel()
        hideTimePanel()
        hideSmallWavePanel()
        hideNotchLeftPanel()
        hideOngoingPanel()
        hideNotchBodyPanel()
        hideNotificationFirstPanel()
        hideNotchRlPanel()
        hideNotchBottomPanel()
        hideWeatherPanel()
    }
}

/*
 * Tears the notch overlay down to a blank state. It detaches the overlay windows from the window
 * manager, cancels pending Handler callbacks and coroutine jobs, and resets the flags, cached text
 * and references held in the many singleton objects that the overlay's features share. All of this
 * happens in the single method resetOverlay, in a fixed order, with no arguments and no return
 * value. Because the state lives in objects rather than instances, each field keeps its value
 * until something writes it, and this method is where those writes happen together.
 */
package app.notch2

import android.graphics.Typeface
import app.callnotify.CallNotificationHandler
import app.callnotify.NotchRouter
import app.callstate.SnapchatCallHandler
import app.callstate.TelegramCallHandler
import app.callstate.BotimCallHandler
import app.callstate.ImoCallHandler
import app.callstate.WhatsAppCallHandler
import app.callstate.ZaloCallHandler
import app.callstate.ViberCallHandler
import app.callstate.FacebookCallHandler
import app.callstate.LineCallHandler
import app.callstate.NotchCallHandler
import app.callstate.InstagramCallHandler
import app.model.CallState
import app.notch.ScreenRecordNotifHandler
import app.notch.VoiceRecordingDetector
import com.zentenix.notchscreenviex.service.MediaSessionHelper
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.serviceutils.WelcomeViewManager
import kotlinx.coroutines.cancel

object OverlayResetter {
    /**
     * Steps run in the order written, inside one try whose catch is empty. If any step throws,
     * every step after it is skipped and the caller sees no error. Only the view removals near the
     * top have their own inner try blocks.
     */
    fun resetOverlay() {
        try {
            NotchLayoutHolder.setNotchTouchEnabled(false)

            try {
                // The children of overlayRoot are removed before the reference is dropped. A
                // failure here is printed, and the reset carries on.
                MyAccesibilityService.holder.overlayRoot?.removeAllViews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            MyAccesibilityService.holder.overlayRoot = null

            try {
                // Each of the three windows is removed in its own try, so an exception from one
                // removal does not stop the other two from being attempted.
                MyAccesibilityService.holder.windowManager?.removeViewImmediate(MyAccesibilityService.holder.overlayView)
            } catch (e: Exception) {
                // View might already be removed
            }
            try {
                MyAccesibilityService.holder.windowManager?.removeViewImmediate(MyAccesibilityService.holder.secondaryView)
            } catch (e: Exception) {}
            try {
                MyAccesibilityService.holder.windowManager?.removeViewImmediate(MyAccesibilityService.holder.tertiaryView)
            } catch (e: Exception) {}

            // The references are cleared only after the removal attempts, because
            // removeViewImmediate needs them. Clearing them first would leave any attached window
            // with nothing pointing at it.
            MyAccesibilityService.holder.overlayView = null
            MyAccesibilityService.holder.secondaryView = null
            MyAccesibilityService.holder.tertiaryView = null

            // From here on the method mostly writes fields: weather timing, call session flags and
            // media text go back to false, zero, empty or null.
            WeatherIslandManager.dataStale = false
            WeatherIslandManager.lastUpdateTime = 0L
            ConfigStore.setCurrentFeature("")
            CallSessionManager.isNotifShown = false
            CallSessionManager.musicActive = false
            CallSessionManager.notifActive = false
            CallSessionManager.isAutoHideEnabled = false
            CallSessionManager.isNotifRunning = false
            CallSessionManager.miniPlayerActive = false
            CallSessionManager.focusAllowed = false
            CallSessionManager.isMapsActive = false
            CallSessionManager.isCameraActive = false
            NotchAnimator.smsActive = false
            CallSessionManager.isDownloadUploadActive = false
            MediaArtUpdater.lastKey = ""
            MediaArtUpdater.currentTitle = null
            MediaArtUpdater.progressEnabled = true
            MediaArtUpdater.skipNextDelay = false
            MediaArtUpdater.currentSong = ""
            MediaArtUpdater.cachedTitle = ""
            MediaArtUpdater.sourceName = ""
            MediaArtUpdater.artEnabled = false
            MediaArtUpdater.currentArtist = ""
            MediaArtUpdater.mediaSessionActive = false
            MediaArtUpdater.dismissed = false
            MediaArtUpdater.cancelUpdateJob()
            MediaArtUpdater.musicSession = null

            // For each Handler and Runnable pair, the runnable is removed from its handler before
            // either field is nulled. Once both references are gone, a callback still queued could
            // not be removed through them and would still run.
            NotificationHelper.let { nh ->
                nh.mainRunnable?.let { runnable -> nh.mainHandler?.removeCallbacks(runnable) }
                nh.mainHandler = null
                nh.mainRunnable = null

                nh.stopRunnable?.let { runnable -> nh.stopHandler?.removeCallbacks(runnable) }
                nh.stopHandler = null
                nh.stopRunnable = null

                nh.ringRunnable?.let { runnable -> nh.ringHandler?.removeCallbacks(runnable) }
                nh.ringHandler = null
                nh.ringRunnable = null

                nh.cachedNotifications = null
                nh.foundNodes = null
                nh.lastDate = null
                // Each coroutine job is cancelled before its field is set to null, so work already
                // started is told to stop instead of running on with no reference left.
                nh.clockJob?.cancel()
                nh.clockJob = null
                nh.statusText = null
                nh.countdownJob?.cancel()
                nh.countdownJob = null
                nh.delayJob?.cancel()
                nh.delayJob = null
                nh.durationJob?.cancel()
                nh.durationJob = null
                nh.remainingMs = 0L
                nh.elapsedJob?.cancel()
                nh.elapsedJob = null
            }
            // clickableViews is cleared in place, not replaced, so any other holder of the same
            // collection also sees it empty.
            ScreenRecordNotifHandler.apply {
                job?.cancel()
                job = null
                sharedNotifView = null
                isRecording = false
                clickableViews.clear()
            }
            SpeakerNotifier.apply {
                clickIntent = null
                speakerView = null
                speakerFound = false
            }
            // Call overlay state goes back to its idle values. Both delayed callbacks, the timeout
            // and the auto-hide, are taken off their handlers before the handlers are dropped.
            CallOverlayController.apply {
                state = -2
                statusText = ""
                subStatusText = ""
                holdKey = null
                isOutgoingCall = false
                isIncomingCall = false
                isSummaryVisible = false
                callEnded = false
                isDeclined = false
                telephonyManager = null
                initialized = false
                isSummaryShown = false
                lastCallerName = ""
                lastCallDetail = ""
                duration = 0L
                mode = 0
                fallbackRetryCount = 0
                isInForeground = false
                pendingRetryTimestamp = 0L
                timeoutRunnable?.let { runnable ->
                    uiHandler?.removeCallbacks(runnable)
                }
                uiHandler = null
                timeoutRunnable = null
                isLongPressed = false
                isCallActive = false
                isEndPending = false
                callStartTime = 0L
                autoHideRunnable?.let { runnable ->
                    autoHideHandler?.removeCallbacks(runnable)
                }
                autoHideHandler = null
                autoHideRunnable = null
                isPending = false
            }
            CallNotificationHandler.apply {
                // The intent lists are replaced with new empty lists rather than cleared, so code
                // still holding the old lists keeps their contents. This block also clears
                // NotchRouter.handler, which is a field of another object.
                answerIntents = ArrayList()
                declineIntents = ArrayList()
                NotchRouter.handler = null
            }

            // Each app call handler from here on loses its listener or handler and gets its state
            // set to CallState.CALL_ENDED, so none carries a call from before the reset.
            TelegramCallHandler.apply {
                listener = null
                callState = CallState.CALL_ENDED
            }
            
            ZaloCallHandler.apply {
                callStateListener = null
                // Cancelling the scope also cancels every coroutine launched in it; the reference
                // is dropped only afterwards.
                scope?.cancel()
                scope = null
            }
            
            FacebookCallHandler.apply {
                listener = null
                state = CallState.CALL_ENDED
            }
            
            WhatsAppCallHandler.apply {
                callHandler = null
                callState = CallState.CALL_ENDED
                contactName = null
            }
            
            NotchCallHandler.apply {
                processing = false
                // This block also resets fields of ZaloCallHandler, not only
                // NotchCallHandler.
                ZaloCallHandler.lastCallEndTime = 0L
                ZaloCallHandler.status = CallState.CALL_ENDED
                job?.cancel()
                job = null
                phoneStateListener = null
                callState = CallState.CALL_ENDED
            }
            
            SpeakerNotifier.notification = null
            
            BatteryNotchController.apply {
                plugged = false
                sliding = false
                lastLevel = 0
                busy = false
                animating = false
                // The animator is cancelled before it is dropped, so a running animation is
                // stopped rather than left without a reference.
                animator?.cancel()
                animator = null
            }
            
            NotifOverlay.apply {
                runnable?.let { handler?.removeCallbacks(it) }
                handler = null
                runnable = null
                overlayActive = false
            }
            
            NotchStateStore.apply {
                isAttached = false
            }
            
            NotchAnimator.apply {
                lastStateChange = 0L
                lastLayoutChange = 0L
                lastActionTime = 0L
                isRunning = false
                isPaused = false
                // NotchAnimator has three handler and runnable pairs, each removed before its
                // fields are nulled. Its lastKnownProgress is reset in a separate block further
                // down.
                startDelay?.let { handler?.removeCallbacks(it) }
                handler = null
                startDelay = null
                hideDelay?.let { hideHandler?.removeCallbacks(it) }
                hideHandler = null
                hideDelay = null
                resetDelay?.let { resetHandler?.removeCallbacks(it) }
                resetHandler = null
                resetDelay = null
            }
            
            NotificationPanel.apply {
                lastFilterUpdate = 0L
                pendingClearance?.let { clearanceHandler?.removeCallbacks(it) }
                lastClearedTime = 0L
                clearanceHandler = null
                pendingClearance = null
            }
            
            NotchLayoutHolder.apply {
                isExpanded = false
            }
            
            // Both FlagStore runnables, polling and retry, are taken off their handlers and its
            // job is cancelled, so nothing it queued before the reset runs through these
            // references afterwards.
            FlagStore.apply {
                enabled = false
                lastFetchTime = 0L
                lastRemoteCheckTime = 0L
                pollingRunnable?.let { handler?.removeCallbacks(it) }
                job?.cancel()
                job = null
                pollingRunnable = null
                remoteFlagListener = null
                handler = null
                retryRunnable?.let { retryHandler?.removeCallbacks(it) }
                retryHandler = null
                retryRunnable = null
            }
            
            NotificationFilter.apply {
                active = false
                pkgName = ""
                lastTag = ""
                text = ""
                title = null
                paused = false
                notifyEnabled = false
                serviceBound = false
                dialerActive = false
                bigText = ""
                lastSender = ""
                overlayShown = false
            }
            
            MediaArtUpdater.currentTitle = null

            // This object holds the most state of any here. Its collections are either cleared in
            // place or replaced with fresh instances, and the two choices differ for code that
            // kept a reference to the old collection.
            NotchStateStore.apply {
                currentView = null
                currentNotification = null
                isExpanded = false
                isCollapsed = false
                isShowing = false
                isPinned = false
                isPaused = false
                isSwiping = false
                isPlaying = false
                isDismissed = false
                isLocked = false
                isHidden = false
                isDragging = false
                isMuted = false
                lastPackage = null
                lastTitle = null
                lastUpdateTime = 0L
                contentIntent = null
                hideRunnable?.let { hideHandler?.removeCallbacks(it) }
                hideHandler = null
                hideRunnable = null
                // items and visibleItems are replaced, not cleared, so an old reference keeps its
                // contents.
                items = ArrayList()
                selectedIndex = 0
                // viewMap is emptied and then replaced, so anyone still holding the old map sees
                // it empty, and the store starts with a new one.
                viewMap?.clear()
                viewMap = LinkedHashMap()
                pendingKeys.clear()
                visibleItems = ArrayList()
                // Display settings are reset as well: the default typeface, no custom colors and
                // no dark mode. isEnabled is set to true rather than false.
                typeface = Typeface.DEFAULT
                isCustomFont = false
                textColor = null
                backgroundColor = null
                isDarkMode = false
                isEnabled = true
                isEditing = false
                listener = null
                updateRunnable?.let { updateHandler?.removeCallbacks(it) }
                updateHandler = null
                updateRunnable = null
                loadJob?.cancel()
                loadJob = null
                adapter = null
            }
            
            NotchLayout.apply {
                lastRotation = null
                lastVisibilityMode = null
            }
            
            WelcomeViewManager.apply {
                // Passing null to removeCallbacksAndMessages drops every pending callback and
                // message on this handler, not only welcomeScreenRunnable.
                welcomeScreenHandler?.removeCallbacksAndMessages(null)
                welcomeScreenHandler = null
                welcomeScreenRunnable = null
            }
            
            RotationAnimator.INSTANCE.apply {
                setMainRotating(false)
                setSecondaryRotating(false)
                setThirdRotating(false)
            }
            
            IslandController.apply {
                hideRunnable?.let { handler?.removeCallbacks(it) }
                handler = null
                hideRunnable = null
                lastShownTime = 0L
            }
            
            SoundPlayer.INSTANCE.apply {
                setMediaPlayer(null)
                setPlaybackActive(false)
                setNotificationSoundUri(null)
            }
            
            TorchController.apply {
                lastTap = 0L
                lastScreenTap = 0L
            }
            
            WeatherIslandManager.apply {
                lottieVisible = false
                lottieActive = false
                lastRefreshElapsed = 0L
                loading = false
            }
            
            // Unlike most fields in this method, these four are set to true, so code that reads
            // them right after a reset sees true.
            ConfigStore.setIdle(true)
            WelcomeViewManager.isFirstLaunch = true
            LottieController.lottieReady = true
            OverlayController2.animationReady = true
            
            // The two maps and clickableViews are emptied in place, and the pending job is
            // cancelled before its field is dropped.
            VoiceRecordingDetector.apply {
                recordingStartTime = 0L
                currentText = null
                waveformController = null
                stopAction = null
                isTimerVisible = false
                contentIntent = null
                repeatCount = 0
                countMap.clear()
                lastSeenMap.clear()
                lastPolledText = null
                pendingJob?.cancel()
                pendingJob = null
                lastSeenTime = 0L
                clickableViews.clear()
                hasStopButton = false
            }
            
            IslandMonitor.apply {
                job?.cancel()
                job = null
            }
            
            OverlayController2.apply {
                keyguardShown = false
                cameraInUse = false
                audioRecording = false
                overlayVisible = false
                audioActive = false
                monitorJob?.cancel()
                monitorJob = null
                watcherJob?.cancel()
                watcherJob = null
            }
            
            FeedbackController.apply {
                job?.cancel()
                job = null
            }
            
            ScreenRecordNotifHandler.apply {
                notifText = null
            }
            
            NotchController.apply {
                animState = 0
                lastAnimTime = 0L
            }
            
            NotchAnimator.apply {
                lastKnownProgress = 0
            }
            
            ConfigStore.apply {
                releasePlayer()
            }
            
            // The remaining call handlers follow the same pattern as those above. Botim's fields
            // are changed through setter calls, and the rest through direct writes.
            BotimCallHandler.setHandler(null)
            BotimCallHandler.setCallState(CallState.CALL_ENDED)
            
            ImoCallHandler.handler = null
            ImoCallHandler.callState = CallState.CALL_ENDED
            
            LineCallHandler.eventHandler = null
            LineCallHandler.callState = CallState.CALL_ENDED
            
            ViberCallHandler.callHandler = null
            ViberCallHandler.callState = CallState.CALL_ENDED
            
            SnapchatCallHandler.listener = null
            SnapchatCallHandler.callState = CallState.CALL_ENDED
            
            InstagramCallHandler.listener = null
            InstagramCallHandler.state = CallState.CALL_ENDED
            
            NotchController.locked = false
            NotchController.busy = false

            // SettingsStore is the last block, with its actions, intent and progress going back to
            // null, zero or false. An exception from any earlier step means this block never runs.
            SettingsStore.apply {
                currentKey = null
                currentPackage = null
                progress = 0
                maxProgress = 0
                tertiaryAction = null
                primaryAction = null
                secondaryAction = null
                contentIntent = null
                progressInitialized = false
                sensitive = false
                lastPackage = null
                contentHidden = false
            }
        } catch (e: Exception) {}
    }
}

/*
 * Keeps the notch overlay in step with camera and microphone use. System camera-availability and
 * audio-recording callbacks update shared flags, and refreshState picks the island view to show
 * from those flags. When the front camera opens while the service is suppressed, a watcher polls
 * every 100 ms for up to 5 s. Once suppression ends and no other notch content is visible, it runs
 * a face-unlock sequence that hides panels, plays the notch Lottie animation once and later
 * restores the notch. A separate 300 ms monitor loop keeps showing the island until that sequence
 * sets keyguardShown, and then it stops itself.
 */
package app.notch2

import android.animation.Animator
import android.app.KeyguardManager
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import app.notch2.NotchLayout.Rotation
import app.notch2.NotchLayout.VisibilityMode
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.intuit.sdp.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A singleton, so the flags below are process-wide and are read by callbacks, handlers and
 * coroutines. Every writer in this object runs on the main looper, because of the main dispatcher
 * or mainHandler.
 */
object OverlayController2 {

    /**
     * The poll loop from startMonitoring. startMonitoring checks whether this job is active so it
     * never launches a second loop.
     */
    var monitorJob: Job? = null
    /**
     * restartWatcher cancels any previous job before it assigns this one, so at most one watcher
     * from this object runs at a time.
     */
    var watcherJob: Job? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope. Only the individual
     * jobs are cancelled, never these scopes.
     */
    private val monitorScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val watcherScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Set on every availability event whatever the camera id, so the most recent event for any
     * camera decides the value.
     */
    var cameraInUse = false
    var audioActive = false
    /**
     * True when the latest recording-config list is not empty. refreshState reads this flag
     * directly.
     */
    var audioRecording = false
    var overlayVisible = false
    /**
     * Set true as the face-unlock sequence starts. From then on, onCameraFacingChanged returns at
     * its guard and the monitor loop stops itself.
     */
    var keyguardShown = false
    /**
     * True while a front-camera watcher is pending. This pauses the monitor loop. It is cleared
     * 500 ms after a camera is released, or when the face-unlock animation is set up.
     */
    var cameraActiveFlag = false
    /**
     * Set false once the face-unlock animation starts. resetAnimation uses it to skip repeated
     * resets.
     */
    var animationReady = true


    /**
     * Stops the Lottie view, drops its listeners and rewinds it to frame 0. The flag becomes true
     * even when the view is null, so later calls return at once until another animation starts.
     */
    fun resetAnimation() {
        try {
            if (animationReady) return
            val view = NotchLayoutHolder.notchLottie
            if (view != null) {
                view.cancelAnimation()
                view.removeAllAnimatorListeners()
                view.clearAnimation()
                view.setProgress(0f)
            }
            animationReady = true
        } catch (_: Exception) {
        }
    }

    /**
     * Posting to source's message queue lets source's measured width and height exist when the
     * rules are applied. A null source means nothing is applied.
     */
    fun postOrientationLayout(
        view: View,
        source: View?,
        orientation: Rotation,
        landscapeMode: VisibilityMode
    ) {
        source?.post {
            applyOrientationLayout(view, orientation, source, landscapeMode)
        }
    }

    private fun applyOrientationLayout(
        target: View,
        orientation: Rotation,
        source: View,
        mode: VisibilityMode
    ) {
        try {
            // Throws if the target is not inside a RelativeLayout. The catch below swallows the
            // error, so the layout stays unchanged.
            val params = target.layoutParams as RelativeLayout.LayoutParams

            // Clearing every rule and margin first gives each call the same base, so a switch from
            // landscape to portrait leaves no old top or bottom anchoring behind.
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL)
            params.removeRule(RelativeLayout.CENTER_VERTICAL)
            params.removeRule(RelativeLayout.ALIGN_PARENT_END)
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

            params.setMargins(0, 0, 0, 0)
            params.marginStart = 0
            params.marginEnd = 0

            when (orientation) {
                Rotation._0, Rotation._180 -> {
                    params.addRule(RelativeLayout.CENTER_VERTICAL)
                    params.addRule(RelativeLayout.ALIGN_PARENT_END)
                    // The view is pushed in from the end by 28% of source's width. For example, a
                    // 1000 px wide source gives a marginEnd of 280 px.
                    params.marginEnd = (source.width * 0.28f).toInt()
                }

                Rotation._90, Rotation._270 -> {
                    // Inside this branch, placement depends on NotchLayout.rotation rather than on
                    // the orientation argument. With Hide, no rules are added, so RelativeLayout
                    // places the view at its top-start corner.
                    when (mode) {
                        VisibilityMode.Hide -> { /* no margin */
                        }

                        VisibilityMode.Fixed -> {
                            if (NotchLayout.rotation == Rotation._90) {
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                // For example, a source 2000 px tall gives a topMargin of 560 px.
                                // The _270 case mirrors this from the bottom.
                                params.topMargin = (source.height * 0.28f).toInt()
                            }
                            if (NotchLayout.rotation == Rotation._270) {
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                params.bottomMargin = (source.height * 0.28f).toInt()
                            }
                        }

                        // Flexible uses the portrait placement for both landscape rotations:
                        // centred vertically and inset 28% of the width from the end.
                        VisibilityMode.Flexible -> {
                            if (NotchLayout.rotation == Rotation._90) {
                                params.addRule(RelativeLayout.CENTER_VERTICAL)
                                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                                params.marginEnd = (source.width * 0.28f).toInt()
                            }
                            if (NotchLayout.rotation == Rotation._270) {
                                params.addRule(RelativeLayout.CENTER_VERTICAL)
                                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                                params.marginEnd = (source.width * 0.28f).toInt()
                            }
                        }
                    }
                }
            }

            // Reassigning the params makes the view request a new layout, so the rule changes take
            // effect.
            target.layoutParams = params

        } catch (_: Exception) {
        }
    }


    /**
     * Chooses by priority. If the indicator setting is off, or neither camera nor microphone is in
     * use, both views are hidden. The camera wins over the microphone: with both in use, only the
     * status view is shown.
     */
    fun refreshState() {
        val enabled = NotchPreferences.isMicCameraIndicator(MyAccesibilityService.serviceState.context)

        if (!enabled || (!cameraInUse && !audioRecording)) {
            IslandAnimator.hideIslandView()
            IslandAnimator.hideViewIfHidden()
            return
        }

        if (cameraInUse) {
            IslandAnimator.showStatusView()
            IslandAnimator.hideViewIfHidden()
            return
        }

        if (audioRecording) {
            IslandAnimator.showPhoneView()
            IslandAnimator.hideIslandView()
            return
        }

        IslandAnimator.hideIslandView()
        IslandAnimator.hideViewIfHidden()
    }


    /**
     * Switches mainLinearLayout between a media layout and a compact layout. The old end and
     * centre rules are cleared first so the two layouts do not combine.
     */
    fun updateOverlayLayout(
        mediaState: Boolean,
        context: Context
    ) {
        val ctrl = NotchLayoutHolder
        val params = ctrl.mainLinearLayout?.layoutParams as RelativeLayout.LayoutParams
        params.removeRule(RelativeLayout.ALIGN_PARENT_END)
        params.removeRule(RelativeLayout.CENTER_VERTICAL)
        val res = context.resources
        val large = res.getDimensionPixelSize(R.dimen._90sdp)
        val mediumLarge = res.getDimensionPixelSize(R.dimen._30sdp)
        val standard = res.getDimensionPixelSize(R.dimen._60sdp)

        // Media layout: a square box of _90sdp on each side, centred vertically, with the app icon
        // removed and the call card wrapping its content. Otherwise the box is _30sdp wide by
        // _60sdp tall, aligned to the parent end, with the icon shown and the card filling its
        // width.
        if (mediaState) {
            ctrl.appIcon?.visibility = ImageView.GONE
            ctrl.callCardView?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.width = large
            params.height = large
        } else {
            ctrl.appIcon?.visibility = ImageView.VISIBLE
            ctrl.callCardView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.width = mediumLarge
            params.height = standard
        }

        ctrl.mainLinearLayout?.layoutParams = params
    }


    /**
     * Runs the face-unlock sequence only when all of these hold: the front lens opened, the device
     * has a secure lock, the service is not suppressed and the sequence has not already run.
     */
    private fun onCameraFacingChanged(lensFacing: Int?) {
        try {
            val context = MyAccesibilityService.serviceState.context ?: return
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            val isSecureLock = keyguardManager.isDeviceSecure

            if (
                MyAccesibilityService.isSuppressed || lensFacing != CameraCharacteristics.LENS_FACING_FRONT || !isSecureLock
                || keyguardShown
            ) return // not front / not secure / already shown


            // Runs in a new scope that is not tied to the monitor or watcher scopes, so
            // cancelWatcher and stopMonitoring cannot interrupt the sequence once it has started.
            CoroutineScope(Dispatchers.Main).launch {
                try {

                    NotchLayoutHolder.showFaceUnlock(context)
                    // The monitor loop is stopped before the panels are hidden, so its 300 ms tick
                    // cannot show the island again midway through.
                    stopMonitoring()

                    IslandController.onDismissed(context)
                    (MyAccesibilityService.serviceState.overlayImage)?.visibility = View.VISIBLE

                    PanelVisibilityController.hideMusicPanel()
                    PanelVisibilityController.hideCallPanel()
                    PanelVisibilityController.hideTimerPanel()
                    PanelVisibilityController.hideAlarmPanel()
                    PanelVisibilityController.hideNotificationPanelOnly()
                    PanelVisibilityController.hideChargingPanel()

                    // Set before the IO suspension below, so a second call that arrives during the
                    // read stops at the guard.
                    keyguardShown = true
                    overlayVisible = false

                    // The store is read off the main thread. The code after this runs on the main
                    // thread again.
                    val isKeyguardLocked = withContext(Dispatchers.IO) {
                        NotchStateStore.isKeyguardSuppressed()
                    }

                    if (isKeyguardLocked) {
                        AlarmSync.syncAlarms(context)
                        // Rewinds the animation, removes old listeners and sets it to play once at
                        // 1.45 times normal speed.
                        NotchLayoutHolder.notchLottie?.let { lottie ->
                            lottie.cancelAnimation()
                            lottie.removeAllAnimatorListeners()
                            lottie.clearAnimation()
                            lottie.setProgress(0f)
                            lottie.setRepeatCount(0)
                            lottie.setSpeed(1.45f)
                            cameraActiveFlag = false
                            // End and cancel do the same work, so an interrupted animation leaves
                            // the same state as a finished one.
                            val listener = object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}
                                override fun onAnimationEnd(animation: Animator) {
                                    IslandAnimator.resetIsland()
                                    CoroutineScope(Dispatchers.Main).launch {
                                        CallSessionManager.restoreNotch()
                                        (MyAccesibilityService.serviceState.overlayImage)?.visibility =
                                            View.VISIBLE
                                    }
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                    IslandAnimator.resetIsland()
                                    CoroutineScope(Dispatchers.Main).launch {
                                        CallSessionManager.restoreNotch()
                                        (MyAccesibilityService.serviceState.overlayImage)?.visibility =
                                            View.VISIBLE
                                    }
                                }

                                override fun onAnimationRepeat(animation: Animator) {}
                            }
                            lottie.addAnimatorListener(listener)
                            lottie.playAnimation()

                            vibrate(context)
                        }
                        // Marks the animation as used, so the next resetAnimation really rewinds
                        // the view.
                        animationReady = false

                        // A 3 s restore that does not depend on the listeners. When the animation
                        // also ends, reset and restore run twice.
                        CoroutineScope(Dispatchers.Main).launch {
                            delay(3000)
                            IslandAnimator.resetIsland()
                            CallSessionManager.restoreNotch()
                            (MyAccesibilityService.serviceState.overlayImage)?.visibility =
                                View.VISIBLE
                        }
                    }
                } catch (e: Exception) {

                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Does nothing while a loop is already active. Each tick either waits, because the service is
     * suppressed, a front-camera watch is pending or face unlock has run, or calls showIsland
     * again.
     */
    fun startMonitoring(context: Context) {
        if (monitorJob?.isActive == true) return
        monitorJob = monitorScope.launch {
            while (isActive) {
                if (MyAccesibilityService.isSuppressed || cameraActiveFlag || keyguardShown) {
                    if (keyguardShown) {
                        // Cancels the very job that is running. The loop then ends at the next
                        // delay, which throws on cancellation.
                        stopMonitoring()
                        IslandController.onDismissed(context)
                    }
                } else {
                    IslandController.showIsland(MyAccesibilityService.serviceState.context)
                }
                delay(300)
            }
        }
    }

    /**
     * Nulling the field lets the next startMonitoring launch a new loop.
     */
    fun stopMonitoring() {
        monitorJob?.cancel()
        monitorJob = null
    }


    /**
     * A 100 ms one-shot buzz at default amplitude. The safe cast turns a missing vibrator service
     * into a no-op.
     */
    private fun vibrate(context: Context) {
        try {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
                ?.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        } catch (_: Exception) {
        }
    }

    // Waits up to 5 s for suppression to end, then runs the face unlock check once
    fun restartWatcher(lensFacing: Int) {
        // Cancelling first keeps two watchers from racing to run the face-unlock check.
        cancelWatcher()
        watcherJob = watcherScope.launch {
            // The timeout is measured in wall-clock time. At 100 ms per tick, this gives about 50
            // checks before the watcher gives up.
            val start = System.currentTimeMillis()
            val timeoutMs = 5000L
            while (isActive && System.currentTimeMillis() - start < timeoutMs) {
                // On the first tick where the service is not suppressed, the check runs once and
                // the watcher exits through return@launch, whatever the outcome.
                if (!MyAccesibilityService.isSuppressed) {
                    // Requires the face-unlock-in-notch setting to be on and every listed
                    // NotchLayoutHolder visibility value to be something other than VISIBLE.
                    if (NotchPreferences.isFaceUnlockInNotch(MyAccesibilityService.serviceState.context) && NotchLayoutHolder.team1ScoreStatus != View.VISIBLE && NotchLayoutHolder.mapVisibility != View.VISIBLE && NotchLayoutHolder.featureHighlightsVisible != View.VISIBLE && NotchLayoutHolder.closeVisibility != View.VISIBLE && NotchLayoutHolder.weatherVisibility2 != View.VISIBLE && NotchLayoutHolder.faceUnlockVisibility != View.VISIBLE && NotchLayoutHolder.notchHeightSpec != View.VISIBLE

                        && NotchLayoutHolder.watchAdVisibility != View.VISIBLE && NotchLayoutHolder.notifOpenState != View.VISIBLE && NotchLayoutHolder.leftVisibility != View.VISIBLE && NotchLayoutHolder.featureHighlightsVisibility != View.VISIBLE && NotchLayoutHolder.cardVisibility != View.VISIBLE && NotchLayoutHolder.standByOverlayFlag != View.VISIBLE && NotchLayoutHolder.callVisibility != View.VISIBLE && NotchLayoutHolder.quickVisibility != View.VISIBLE && NotchLayoutHolder.digitalVisibility != View.VISIBLE && NotchLayoutHolder.alarmVisibility != View.VISIBLE && NotchLayoutHolder.timerVisibility != View.VISIBLE && NotchLayoutHolder.notifStateCode != View.VISIBLE && NotchLayoutHolder.topVisibility != View.VISIBLE && NotchLayoutHolder.notchStateFlag != View.VISIBLE
                    ) {
                        onCameraFacingChanged(lensFacing)
                    }
                    return@launch
                }
                delay(100)
            }
        }
    }

    /**
     * Clears the field even when the job has already finished.
     */
    fun cancelWatcher() {
        if (watcherJob?.isActive == true)
            watcherJob?.cancel()
        watcherJob = null
    }



    /**
     * Both callbacks run on mainHandler, so they write the flags on the same thread as the
     * coroutines. Each registration has its own try block, so a camera failure does not prevent
     * the audio registration.
     */
    fun registerCallbacks(
        cameraManager: CameraManager,
        audioManager: AudioManager
    ) {
        try {
            cameraManager.registerAvailabilityCallback(
                object : CameraManager.AvailabilityCallback() {

                    override fun onCameraAvailable(cameraId: String) {
                        try {
                            cameraInUse = false
                            // The island updates at once. Only the watcher state waits for the
                            // delayed check below.
                            refreshState()
                            // Camera release is applied after 500 ms, so a quick reopen sets
                            // cameraActiveFlag again first. Any pending watcher is cancelled then,
                            // unless the camera has been reopened in the meantime.
                            Handler(Looper.getMainLooper()).postDelayed({
                                if (!cameraInUse) {
                                    cameraActiveFlag = false
                                    cancelWatcher()
                                }
                            }, 500)
                        } catch (_: Exception) {
                        }
                    }

                    // Fired when any app opens a camera.
                    override fun onCameraUnavailable(cameraId: String) {
                        try {
                            cameraInUse = true
                            refreshState()
                            val facing = cameraManager.getCameraCharacteristics(cameraId)
                                .get(CameraCharacteristics.LENS_FACING)

                            val context =
                                MyAccesibilityService.serviceState.context

                            // When the service is not suppressed, opening the front camera only
                            // updates cameraInUse and the island view. No watcher is started.
                            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT &&
                                MyAccesibilityService.isSuppressed
                            ) {
                                cameraActiveFlag = true
                                restartWatcher(facing)
                            }
                        } catch (_: Exception) {
                        }
                    }
                },
                mainHandler
            )
        } catch (_: Exception) {
        }

        try {
            audioManager.registerAudioRecordingCallback(
                object : AudioManager.AudioRecordingCallback() {
                    override fun onRecordingConfigChanged(configs: List<AudioRecordingConfiguration>) {
                        try {
                            // Any active recording configuration counts as recording, and an empty
                            // list means none.
                            audioRecording = configs.isNotEmpty()
                            if (audioRecording) {
                                audioActive = true // instant update
                            } else {
                                // Clearing is delayed by 1 s and then copies the value current at
                                // that moment. A recording that restarts within that second
                                // therefore keeps audioActive true.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    audioActive = audioRecording
                                }, 1000)
                            }
                            // refreshState reads audioRecording rather than the delayed flag, so
                            // the island reacts to a stop straight away.
                            refreshState()
                        } catch (_: Exception) {
                        }
                    }
                },
                mainHandler
            )
        } catch (_: Exception) {
        }
    }
}

/*
 * Drives the music section of the notch overlay by reading the shared media session, deciding
 * whether playback is live, and writing title, artist, times, progress, album art, app icon and
 * the play/pause image into views held by NotchLayoutHolder. The object keeps mutable state
 * between runs, including the session, the last package whose art was loaded, the last title and
 * the dismissed flag, and both the update cycle and the nested task classes read and write it.
 * Session and package lookups run on Dispatchers.IO, and view changes are switched onto
 * Dispatchers.Main. runUpdateCycle is one tick of the loop that startUpdateLoop launches, and it
 * falls back to musicPolling whenever playback is not usable. collectMediaInfo is a fuller single
 * pass that refreshMusicState runs once the notch is visible.
 */
package app.notch2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MediaSessionHelper
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import app.recorder.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MediaArtUpdater {

    var progressEnabled = true
    /**
     * Set to true once the run animation is started, by resetLottieAnimation or LottiePlayer.
     * collectMediaInfo rewinds, pauses and clears it when playback stops, and runUpdateCycle only
     * starts the animation while it is false, so the animation starts once per stretch of
     * playback.
     */
    var dismissed = false
    /**
     * When true, collectMediaInfo shows the remaining time with a leading minus instead of the
     * total duration.
     */
    var artEnabled = false
    /**
     * Source of title, package, times and artwork. Every read goes through ?., so a null session
     * makes runUpdateCycle treat playback as inactive and makes collectMediaInfo fall back to
     * empty defaults.
     */
    var musicSession: MediaSessionHelper? = null
    var mediaSessionActive = false
    /**
     * Handle of the loop launched by startUpdateLoop. A non-null, active job means a loop is
     * already running.
     */
    var updateJob: Job? = null


    /**
     * Binds the music layout and marks the notch collapsed before the visibility check, so those
     * two steps happen even when the method returns early. Sync and the session read only run
     * while the notch is visible.
     */
    suspend fun refreshMusicState(ctx: Context) {

        NotchLayoutHolder.bindMusicLayout(ctx)
        NotchStateStore.setCollapsed()

        if (!NotchLayout.isNotchVisible()) return

        AlarmSync.startSync()

        withContext(Dispatchers.IO) { collectMediaInfo() }

    }

    fun startUpdateLoop() {

        // Already running → only remember a restart when restarts are deferred
        if (updateJob?.isActive == true) {
            if (deferRestartEnabled) {
                restartPending = true
            }
            return
        }

        // The scope is created on the spot and bound to no lifecycle, so this job runs until
        // cancelUpdateJob cancels it or playbackMonitor returns.
        updateJob = CoroutineScope(Dispatchers.IO).launch {
            playbackMonitor()
        }
    }

    /**
     * The handle is cleared right away, so the next startUpdateLoop launches a new job without
     * waiting for the cancelled one to finish. restartPending is not touched here.
     */
    fun cancelUpdateJob() {
        updateJob?.cancel()
        updateJob = null
        pendingTask = false
    }
    /**
     * When true, runUpdateCycle skips exactly one progress update and then clears the flag.
     */
    var skipNextDelay = false
    var pendingTask = false
    /**
     * Last title accepted by runUpdateCycle. resetIfChanged compares against it to detect a
     * package switch that still carries the old title.
     */
    var cachedTitle = ""
    /**
     * Title last written to the counter text, or "Unknown". Comparing against it stops the same
     * title from being rewritten on every tick.
     */
    var sourceName: String? = ""
    /**
     * Package whose art and icon were last loaded. runUpdateCycle reloads them only when the
     * session package differs from this value.
     */
    var lastKey = ""

    var currentArtist: String? = ""

    /**
     * Null art is replaced by the default icon, and Glide shows the same default if loading fails.
     * The side icon is filled at 200x200 only when allowBlur is false. Both music icons from the
     * service are always filled at 110x110, and a null view is skipped.
     */
    fun updateArtViews(context: Context, art: Any?, allowBlur: Boolean) {
        if (!allowBlur) {
            val sideIcon = NotchLayoutHolder.getNotchSideIcon()
            if (sideIcon != null) {
                val safeArt: Any = art ?: R.drawable.i_music_default_icon

                Glide.with(context)
                    .load(safeArt)
                    .override(200, 200)
                    .centerCrop()
                    .error(R.drawable.i_music_default_icon)
                    .into(sideIcon)
            }
        }

        val safeArt: Any = art ?: R.drawable.i_music_default_icon
        val targets = listOf<ImageView?>(MyAccesibilityService.musicIcon(), MyAccesibilityService.musicIconSmall())

        for (view in targets) {
            if (view != null) {
                Glide.with(context)
                    .load(safeArt)
                    .override(110, 110)
                    .centerCrop()
                    .error(R.drawable.i_music_default_icon)
                    .into(view)
            }
        }
    }

    /**
     * runUpdateCycle assigns the session package name here, not a track title.
     */
    var currentTitle: String? = null

    /**
     * Fallback text for the start and end labels. It is set to "" when the title is unknown.
     */
    var currentSong: String? = ""

    /**
     * Runs BitmapSimilarity on IO with the downscale factor placed before the radius. The defaults
     * are a radius of 20 and a factor of 8.
     */
    suspend fun blurInBackground(
        sourceBitmap: Bitmap?,
        targetBitmap: Bitmap?,
        radius: Int = 20,
        downscaleFactor: Int = 8,
         ) = withContext(Dispatchers.IO) {
        BitmapSimilarity(sourceBitmap, targetBitmap, downscaleFactor, radius).run()
    }

    /**
     * Blurs a copy scaled to 30% and then scales it back, so the radius of 18 covers about 18 /
     * 0.3 = 60 pixels of the full image. Example: a 1000x600 input is blurred at 300x180 and
     * returned at 1000x600. An input 3 pixels wide scales to a width of 0, createScaledBitmap
     * throws, and the catch returns the input unchanged.
     */
    fun blurBitmap(context: Context, bitmap: Bitmap): Bitmap {
        return try {
            val baseBitmap = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * 0.3f).toInt(),
                (bitmap.height * 0.3f).toInt(),
                true
            )

            // The RenderScript context is destroyed once the blur finishes or fails; if a step
            // throws, the catch returns the unblurred input instead.
            val rs = RenderScript.create(context)
            try {
                val input = Allocation.createFromBitmap(rs, baseBitmap)
                val output = Allocation.createTyped(rs, input.type)
                val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)).apply {
                    setRadius(18f)
                    setInput(input)
                }
                script.forEach(output)
                // The blurred pixels go into the 30% copy, which is always smaller than the input,
                // so the caller's bitmap is never written.
                output.copyTo(baseBitmap)
            } finally {
                rs.destroy()
            }

            Bitmap.createScaledBitmap(baseBitmap, bitmap.width, bitmap.height, true)
        } catch (e: Exception) {
            bitmap
        }
    }

    var deferRestartEnabled = false
    var restartPending = false
    /**
     * Returns true only when the package differs from lastKey and the title still equals
     * cachedTitle, and in that case it clears all three fields. Example: with lastKey "a" and
     * cachedTitle "Song", package "b" with title "Song" returns true and the tick ends. On the
     * next tick lastKey and cachedTitle are "", so "b" passes and its art is loaded.
     */
    private fun resetIfChanged(pkg: String?, trackTitle: String?): Boolean {
        if (pkg != lastKey) {
            if (trackTitle == cachedTitle) {
                cachedTitle = ""
                sourceName = ""
                lastKey = ""
                return true
            }
        }
        return false
    }


    /**
     * Runs MusicActiveChecker on IO and returns its result.
     */
    private suspend fun fetchPlaybackState(): Boolean =
        withContext(Dispatchers.IO) { MusicActiveChecker().run() }

    /**
     * Runs MusicPlayingChecker on Dispatchers.Default. runUpdateCycle treats a true result as a
     * reason to end the tick through notifyPlaybackChanged.
     */
    private suspend fun prepareArtwork(): Boolean =
        withContext(Dispatchers.Default) { MusicPlayingChecker().run() }

    /**
     * Binds the music layout first when it is not flashing and the side icon is missing, so
     * updateAlbumArt has views to write into. The animating flag is set before the switch to Main.
     */
    suspend fun applyArtToViews(
        context: Context,
        art: Bitmap?,
        icon: Drawable?,
        sharedFade: Boolean = false
    ) {
        if (!NotchLayoutHolder.isFlashing() && NotchLayoutHolder.getNotchSideIcon() == null) {
            NotchLayoutHolder.bindMusicLayout(context)
        }
        NotchLayoutHolder.setAnimating(true)
        withContext(Dispatchers.Main) { updateAlbumArt(context, art, sharedFade, icon) }
    }

    /**
     * Fire-and-forget: the job is not stored, so cancelUpdateJob cannot stop it.
     */
    private fun startDelayedUpdate(sharedFade: Boolean) {
        CoroutineScope(Dispatchers.IO).launch { loadAppIconCoroutine(sharedFade) }
    }

    /**
     * Fire-and-forget like startDelayedUpdate: the job is not kept anywhere.
     */
    fun startArtRefresh() {
        CoroutineScope(Dispatchers.IO).launch { readMediaInfoCoroutine() }
    }


    /**
     * Callers pass the music setting as allowCallView. musicPolling switches to Main itself for
     * its view changes.
     */
    private suspend fun notifyPlaybackChanged(isActive: Boolean) {

        withContext(Dispatchers.IO) {
            musicPolling(isActive)
        }
    }

    /**
     * Runs one tick. Any exception ends this call and nothing is thrown to the caller, but an
     * exception inside the update block also skips the play/pause check at the end.
     */
    suspend fun runUpdateCycle() {

        try {


            // Stays false when there is no session or audio manager, or when the query throws.
            val activePlayback = try {
                val audioManager = musicSession?.audioManager
                audioManager?.isMusicActive == true
            } catch (_: Exception) {
                false
            }
            // If the preference is missing, music counts as enabled.
            val isMusicSettingOn = AppPreferences.getBoolean(MyAccesibilityService.context(), "isMusicEnabled", true)

            // Every path below ends with the play/pause icon check after this block
            run update@{
                // The session is asked about media playback only when audio is active. Either null
                // or false takes the early exit, for example when audio plays but the session
                // reports a paused track.
                val shouldUpdateMedia = if (activePlayback) musicSession?.isMediaPlaying() else null

                if (shouldUpdateMedia != true) {

                    notifyPlaybackChanged(isMusicSettingOn)
                    return@update
                }

                val title: String? = musicSession?.getTitle()
                val packageName: String? = musicSession?.getPackageNameOrEmpty()
                val trackTitle = musicSession?.getTrackInfo()

                // Uses the cached value and loads from preferences only when the cache is null.
                val isEnabled: Boolean = AppPreferences.getIslandEnabledCache() ?: AppPreferences.loadIslandEnabled(MyAccesibilityService.context())
                currentTitle = packageName

                // resetIfChanged sits last in the condition, so its resets only happen once every
                // earlier check has passed, which also means the title is non-empty by then.
                if (musicSession?.audioManager == null || !isEnabled || !isMusicSettingOn ||
                    TextUtils.isEmpty(title) || TextUtils.isEmpty(packageName) || resetIfChanged(packageName, title)
                ) {
                    notifyPlaybackChanged(isMusicSettingOn)
                    return@update
                }
                val playbackActive = prepareArtwork()

                if (playbackActive) {
                    notifyPlaybackChanged(isMusicSettingOn)
                    return@update
                }

                // lastKey is updated even when the context is null or loading throws, so a failed
                // load is not retried until the package changes again.
                if (packageName !=  lastKey) {
                    MyAccesibilityService.context()?.let { ctx ->
                        try {
                            val art = withContext(Dispatchers.IO) {
                                CurrentArtworkLoader().run()
                            }
                            val icon = withContext(Dispatchers.IO) {
                                PackageIconLoader(packageName, ctx).run()
                            }
                            // Art and icon are fetched on IO and then applied together on Main.
                            withContext(Dispatchers.Main) { ArtworkApplier(ctx, art, icon).run() }
                        } catch (e: Exception) {
                        }
                    }
                    lastKey = packageName ?: ""
                }

                currentArtist = trackTitle
                if (title.toString().isEmpty() && currentArtist.toString().isEmpty()) return@update
                cachedTitle = title.toString()

                when {

                    TextUtils.isEmpty(title) && sourceName != "Unknown" -> {
                        currentSong = ""

                        withContext(Dispatchers.Main) {
                            MusicPlaybackSync(isMusicSettingOn).execute()
                        }

                        sourceName = "Unknown"
                    }

                    // TitleIconUpdate writes the title and then stores it in sourceName, so the
                    // same title takes neither branch on later ticks.
                    !TextUtils.isEmpty(title) && title != sourceName -> {
                        currentSong = title.toString()
                        withContext(Dispatchers.Main) {
                            TitleIconUpdate(title!!, packageName!!).execute()
                        }
                    }
                }

                // Runs on every tick that reaches this point. It reloads art only when the session
                // has set artworkLoaded, and it always refreshes the start text.
                withContext(Dispatchers.Main) {
                    ArtworkRefresher(packageName).execute()
                }

                // Ticks within 600 ms of NotchStateStore.lastActionTime skip the status, animation
                // and reset steps.
                if (System.currentTimeMillis() - NotchStateStore.lastActionTime() >= 600) {
                    if (MyAccesibilityService.titleNodes() != 0 || MyAccesibilityService.textNodes() != 0) {

                        if (CallOverlayController.audioManager == null) {
                            CallOverlayController.audioManager =
                                MyAccesibilityService.context()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                        }

                        // StatusPoller runs only when all eight node counts are non-zero.
                        if (MyAccesibilityService.buttonNodes() != 0 && MyAccesibilityService.iconNodes() != 0 && MyAccesibilityService.progressNodes() != 0 && MyAccesibilityService.timeNodes() != 0 && MyAccesibilityService.actionNodes() != 0 && MyAccesibilityService.statusNodes() != 0 && MyAccesibilityService.detailNodes() != 0 && MyAccesibilityService.positionNodes() != 0) {
                            withContext(Dispatchers.Main) { StatusPoller().execute() }
                        }
                    }


                    // A status of 0 starts the run animation if it has not been started already.
                    // Any other status resets the display, but only when the state count is 0, the
                    // third rotation is idle and contacts permission is granted.
                    if (NotchLayoutHolder.getTeam1ScoreStatus() == 0) {

                        try {

                            if (!dismissed && NotchLayoutHolder.getCallRunAnimation() != null) {


                                if (CallOverlayController.audioManager == null) {

                                    CallOverlayController.audioManager =
                                        MyAccesibilityService.context()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

                                }

                                withContext(Dispatchers.Main) {


                                    LottiePlayer().execute()
                                }
                            }

                        } catch (e: Exception) {
                        }


                    } else {
                        if (MyAccesibilityService.stateCount() == 0 && !RotationAnimator.INSTANCE.isThirdRotating()) {

                            if (CallOverlayController.audioManager == null) {

                                CallOverlayController.audioManager =
                                    MyAccesibilityService.context()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                            }
                            if (MyAccesibilityService.context()?.let { NotificationFilter.hasContactsPermission(it) } == true) {
                                withContext(Dispatchers.Main) { DisplayResetTask().execute() }
                            }
                        }
                    }
                }

                // musicPolling reads this flag when it decides whether to show the standby layout.
                NotificationFilter.paused = true
                NotchStateStore.hideOverlayDelayed()

                if (NotchLayoutHolder.notchHeightSpec == 0) {

                    withContext(Dispatchers.Main) { ViewHideTask().execute() }
                }

                try {
                    if (progressEnabled) {

                        // The duration falls back to the progress bar's max times 1000. For
                        // example, a max of 240 gives 240000, and a missing bar gives 0.
                        val currentPosition: Long = musicSession?.getPosition() ?: 0
                        var totalDuration: Long = musicSession?.getDuration() ?: 0
                        if (totalDuration <= 0) {
                            val progressBar: ProgressBar? = NotchLayoutHolder.btnCricAllMatches
                            totalDuration = ((progressBar?.max?.toLong() ?: 0) * 1000L)
                        }

                        if (!skipNextDelay) {
                            withContext(Dispatchers.Main) { ProgressUpdater(totalDuration, currentPosition).run() }
                        } else {
                            skipNextDelay = false
                        }
                    }
                } catch (e: Exception) {
                }
            }


            // Requires both the 600 ms gap and a score status of 0. It passes the raw audio-active
            // result, not the session's playing state.
            if (System.currentTimeMillis() - NotchStateStore.lastActionTime() >= 600L && NotchLayoutHolder.getTeam1ScoreStatus() == 0) {

                withContext(Dispatchers.Main) {

                    PlayPauseIconUpdater(activePlayback).run()
                }
            }
        } catch (e: Exception) {

        }


    }


    /**
     * Shows the standby layout only when NotificationFilter has a title, is paused, allowCallView
     * is true, and the notch height spec is non-zero. Example: title set, paused, allowed, spec 0
     * changes nothing, because the else branch is not evaluated. Otherwise, a spec of 0 hides the
     * layout.
     */
    suspend fun musicPolling(allowCallView: Boolean) {
        // Skip the service refresh when the last one was less than 600 ms ago
        if (System.currentTimeMillis() - IslandPrefs.getLastShownTime() >= 600L) {
            // A service state code of 8 skips MonitorTask. Phase 0 also resets the rotation
            // timers.
            if (MyAccesibilityService.serviceState.getStateCode() != 8) {
                withContext(Dispatchers.Main) { MonitorTask().execute() }
            }
            if (MyAccesibilityService.serviceState.getPhase() == 0) {
                withContext(Dispatchers.Main) { RotationAnimator.INSTANCE.resetTimers() }
            }
            progressEnabled = true
        }

        val title = NotificationFilter.title

        if (title != null && NotificationFilter.paused && allowCallView) {
            if (NotchLayoutHolder.getNotchHeightSpec() != 0) {
                withContext(Dispatchers.Main) {
                    NotchLayoutHolder.getAnalogStandByLayout()?.setVisibility(View.VISIBLE)
                    NotchLayoutHolder.setVisibilityZ0(View.VISIBLE)
                }
            }
        } else if (NotchLayoutHolder.getNotchHeightSpec() == 0) {
            withContext(Dispatchers.Main) {
                NotchLayoutHolder.getAnalogStandByLayout()?.setVisibility(View.GONE)
                NotchLayoutHolder.setVisibilityZ0(View.GONE)
            }
        }

        // Also refreshes when the width is exactly 0, and skips only negative widths.
        if (NotchManager.notchWidth >= 0) {
            NotchStateStore.refreshNotchState()
        }
    }

    /**
     * Reads every session value once at the start on the calling dispatcher, so the Main block
     * works from a single snapshot and does not query the session again, except for the final
     * play/pause check.
     */
    suspend fun collectMediaInfo() {
        val activeSession: MediaSessionHelper? = musicSession
        val mediaTitle = activeSession?.getTitle()
        // True only when getPlaybackState3 returns 3.
        val isTrackPlaying = activeSession?.getPlaybackState3() == 3
        val isMusicActive = activeSession?.audioManager?.isMusicActive == true
        val trackDuration = activeSession?.getDuration() ?: 0L
        val currentPosition = activeSession?.getPosition() ?: 0L
        val displayArtistOrAlbum = activeSession?.getTrackInfo()
        val trackArt: Bitmap? = activeSession?.fetchArtwork()
        val packageName = activeSession?.getPackageNameOrEmpty()

        // The icon is null when the context or package manager is missing, or when the lookup
        // throws, for example for an unknown package.
        val appIcon = packageName?.let {
            try {
                val context = MyAccesibilityService.serviceState.getContext()
                val pm = context?.getPackageManager()
                if (context != null && pm != null) pm.getApplicationIcon(it) else null
            } catch (e: Exception) { null }
        }

        val fastForwardEnabled =
            NotchPreferences.isShowFastForwardMusic(MyAccesibilityService.serviceState.getContext())
        val rotationEnabled = NotchPreferences.isRotationEnabled(MyAccesibilityService.serviceState.getContext())

        if (CallOverlayController.getAudioManager() == null) {
            CallOverlayController.setAudioManager(
                MyAccesibilityService.serviceState.getContext()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            )
        }

        withContext(Dispatchers.Main) {
            try {
                if (rotationEnabled) {
                    if (MyAccesibilityService.serviceState.getPhase() == 0) {
                        // rem keeps the sign, so 400 becomes 40 while -30 stays -30.
                        val normalizedRotation =
                            (MyAccesibilityService.serviceState.getRotationView()?.getRotation() ?: 0f).rem(360)
                        NotchLayoutHolder.getNotchSideIcon()?.rotation = normalizedRotation
                    }
                } else {
                    RotationAnimator.INSTANCE.stopMainRotation(true)
                    RotationAnimator.INSTANCE.stopSecondaryRotation(true)
                    RotationAnimator.INSTANCE.stopThirdRotation(true)
                }

                // Treated as playing only when audio is active and the session state is also
                // playing.
                if (isMusicActive && isTrackPlaying) {
                    if (rotationEnabled) RotationAnimator.INSTANCE.startMainRotation(9000L, false)
                    if (!dismissed) {
                        if (NotchLayoutHolder.getCallRunAnimation() != null) {
                            NotchLayoutHolder.getCallRunAnimation()?.post { resetLottieAnimation() }
                        }
                    }
                } else {
                    RotationAnimator.INSTANCE.resetRotations()
                    if (dismissed) {
                        NotchLayoutHolder.getCallRunAnimation()?.progress = 0f
                        NotchLayoutHolder.getCallRunAnimation()?.pauseAnimation()
                        dismissed = false
                    }
                }
            } catch (e: Exception) { }

            NotchLayoutHolder.getSmallCallIcon()?.setVisibility(if (fastForwardEnabled) View.VISIBLE else View.GONE)
            NotchLayoutHolder.getVolumeIcon2()?.setVisibility(if (fastForwardEnabled) View.VISIBLE else View.GONE)

            if (!mediaTitle.isNullOrEmpty() && isMusicActive && isTrackPlaying) {
                var durationForDisplay = trackDuration
                if (durationForDisplay <= 0L) {
                    // Example with artEnabled: a duration of 200000 and a position of 50000 shows
                    // "-" followed by the formatted 150000, while the hint text shows the
                    // formatted 50000.
                    durationForDisplay = (NotchLayoutHolder.getBtnCricAllMatches()?.max ?: 0) * 1000L
                }
                val displayDuration = if (artEnabled) {
                    "-" + NotificationTimer.formatDuration(durationForDisplay - currentPosition)
                } else {
                    NotificationTimer.formatDuration(durationForDisplay)
                }
                NotchLayoutHolder.getArtistText()?.setText(displayDuration)
                NotchLayoutHolder.getNotifHintText()?.setText(NotificationTimer.formatDuration(currentPosition))
            }

            when {
                NotchLayoutHolder.getCounterTextView() != null &&
                        !mediaTitle.isNullOrEmpty() && mediaTitle != sourceName -> {
                    currentSong = mediaTitle
                    NotchLayoutHolder.getCounterTextView()?.setText(mediaTitle)
                    sourceName = mediaTitle
                }
                // "Unknown" replaces a missing title only while playback is live, and only once,
                // because sourceName remembers it.
                NotchLayoutHolder.getCounterTextView() != null &&
                        mediaTitle.isNullOrEmpty() && sourceName != "Unknown" &&
                        isMusicActive && isTrackPlaying -> {
                    currentSong = ""
                    NotchLayoutHolder.getCounterTextView()?.setText("Unknown")
                    sourceName = "Unknown"
                }
            }

            try {
                // Artist or album text comes first. While playing, it falls back to the current
                // song and then to "Unknown". When nothing plays, the text is left as it is.
                if (!displayArtistOrAlbum.isNullOrEmpty()) {
                    NotchLayoutHolder.getNotchEndText()?.setText(displayArtistOrAlbum)
                } else if (isMusicActive && isTrackPlaying) {
                    val song = currentSong
                    if (!song.isNullOrEmpty()) {
                        NotchLayoutHolder.getNotchEndText()?.setText(song)
                    } else {
                        NotchLayoutHolder.getNotchEndText()?.setText("Unknown")
                    }
                }
            } catch (e: Exception) { }

            // A TextView scrolls as a marquee only while it is selected, when its ellipsize is
            // marquee.
            NotchLayoutHolder.getCounterTextView()?.isSelected = true
            NotchLayoutHolder.getNotchEndText()?.isSelected = true

            val context = MyAccesibilityService.serviceState.getContext()

            if (context != null) {
                // Restores the side icon from the service's art image when the icon is empty or
                // still shows the default. Drawables are compared by ConstantState because each
                // getDrawable call returns a new instance. callActive is then set, so this block
                // does not run again until something clears it.
                if (!isMusicActive && !isTrackPlaying && !NotchLayoutHolder.getCallActive()) {
                    val view = NotchLayoutHolder.getNotchSideIcon()
                    if (view != null) {
                        val currentDrawable = view.getDrawable()
                        val defaultDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.i_music_default_icon)
                        if (currentDrawable == null || (defaultDrawable != null &&
                                    currentDrawable.getConstantState() == defaultDrawable.getConstantState())
                        ) {
                            val artImage = MyAccesibilityService.serviceState.getArtImage()
                            if (artImage != null) {
                                val drawable = artImage.getDrawable()
                                if (drawable != null) view.setImageDrawable(drawable)
                            }
                        }
                    }
                    NotchLayoutHolder.setCallActive(true)
                }

                // Art is applied when either audio is active or the state is playing. Otherwise
                // the left icon is hidden, unless the album-as-background preference, read on IO,
                // is on.
                if (trackArt != null && (isMusicActive || isTrackPlaying)) {
                    applyArtToViews(context, trackArt, appIcon)
                } else {
                    val useArtBg =
                        withContext(Dispatchers.IO) { NotchPreferences.isAlbumAsMusicBg(context) }

                    if (!useArtBg) {
                        NotchLayoutHolder.getNotifLeftIcon()?.setVisibility(View.GONE)
                    }
                }
            }

            // Asks the live session rather than the snapshot, and a null session shows the play
            // image.
            val isPlaying = musicSession?.isMediaPlaying()

            if (isPlaying == true) {
                NotchLayoutHolder.getCloseButtonIcon()?.setImageResource(R.drawable.img_pause_music)
            } else {
                NotchLayoutHolder.getCloseButtonIcon()?.setImageResource(R.drawable.img_play_music)
            }
        }
    }

    /**
     * Runs through a post on the animation view. Setting dismissed stops collectMediaInfo from
     * starting the animation again while playback continues.
     */
    private fun resetLottieAnimation() {
        NotchLayoutHolder.getCallRunAnimation()?.playAnimation()
        dismissed = true
    }

    /**
     * Clears artworkLoaded before reloading, so one set flag leads to exactly one reload. The
     * start text then prefers the artist, then the song, then "Unknown", and it is written only
     * when it differs from what is already shown.
     */
    internal class ArtworkRefresher(private val packageName: String?) {
        suspend fun execute() {
            try {
                val musicSession = MediaArtUpdater.musicSession
                if (musicSession != null && musicSession.artworkLoaded) {
                    MediaArtUpdater.musicSession?.artworkLoaded = false
                    val service = MyAccesibilityService.HourlyWorkCoroutine.getServiceContext()
                    if (service != null) {
                        val artwork = withContext(Dispatchers.IO) {
                            try { MediaArtUpdater.musicSession?.fetchArtwork() } catch (e: Exception) { null }
                        }
                        val appIcon = withContext(Dispatchers.IO) {
                            try { packageName?.let { service.packageManager?.getApplicationIcon(it) } } catch (e: Exception) { null }
                        }
                        MediaArtUpdater.applyArtToViews(service, artwork, appIcon)
                    }
                }
            } catch (e: Exception) {
            }

            val artist = MediaArtUpdater.currentArtist
            val song = MediaArtUpdater.currentSong

            when {
                artist != null && !TextUtils.isEmpty(artist) -> {
                    if (NotchLayoutHolder.notchStartText?.text != artist) {
                        NotchLayoutHolder.notchStartText?.text = artist
                    }
                }
                song != null && !TextUtils.isEmpty(song) -> {
                    if (NotchLayoutHolder.notchStartText?.text != song) {
                        NotchLayoutHolder.notchStartText?.text = song
                    }
                }
                else -> {
                    if (NotchLayoutHolder.notchStartText?.text != "Unknown") {
                        NotchLayoutHolder.notchStartText?.text = "Unknown"
                    }
                }
            }
        }
    }

    /**
     * Resets the rotation through RotationAnimator and nothing else.
     */
    internal class DisplayResetTask {
        suspend fun execute() {
            RotationAnimator.INSTANCE.resetRotation()
        }
    }

    /**
     * execute returns null when there is no animation view, and otherwise the result of View.post,
     * which reports whether the runnable was queued. The queued work starts the main rotation if
     * it is enabled, plays the animation and sets dismissed.
     */
    internal class LottiePlayer {
        suspend fun execute(): Boolean? {
            return NotchLayoutHolder.callRunAnimation?.post {
                playAnimation()
            }
        }

        private fun playAnimation() {
            val service = MyAccesibilityService.HourlyWorkCoroutine.getServiceContext()
            if (NotchPreferences.isRotationEnabled(service)) {
                RotationAnimator.INSTANCE.startMainRotation(9000L, false)
            }
            NotchLayoutHolder.callRunAnimation?.playAnimation()
            MediaArtUpdater.dismissed = true
        }
    }

    /**
     * Hides the media view and marks the island as shown. It then hides the image when the island
     * is disabled, and shows it only when the active count is non-zero.
     */
    internal class MonitorTask {
        suspend fun execute() {
            IslandAnimator.hideMediaView()
            IslandPrefs.setIslandShown(true)
            if (!AppPreferences.loadIslandEnabled(MyAccesibilityService.context())) {
                IslandAnimator.hideImage()
            } else if (MyAccesibilityService.HourlyWorkCoroutine.activeCount() != 0) {
                IslandAnimator.showImageView()
            }
        }
    }

    /**
     * Returns at once when the counter already reads "Unknown" or the score status is 0. Otherwise
     * it checks audio on IO and calls notifyPlaybackChanged only when music is not active, and a
     * failed check counts as not active.
     */
    internal class MusicPlaybackSync(private val active: Boolean) {
        suspend fun execute() {
            val isUnknownText = NotchLayoutHolder.counterTextView?.text?.toString() == "Unknown"
            val isEqZero = NotchLayoutHolder.team1ScoreStatus == 0

            if (isUnknownText || isEqZero) return

            val isMusicActive = withContext(Dispatchers.IO) {
                try {
                    val musicSession = MediaArtUpdater.musicSession
                    val audioManager = musicSession?.audioManager
                    audioManager != null && audioManager.isMusicActive
                } catch (e: Exception) {
                    false
                }
            }

            if (!isMusicActive) {
                MediaArtUpdater.notifyPlaybackChanged(active)
            }
        }
    }

    /**
     * Shows the default island only for a non-zero score status, but marks the island as shown in
     * every case.
     */
    internal class StatusPoller {
        suspend fun execute() {
            if (NotchLayoutHolder.team1ScoreStatus != 0) {
                IslandAnimator.showDefaultIsland()
            }
            IslandPrefs.setIslandShown(true)
        }
    }

    /**
     * Returns without changes when there is no counter view or it already shows this title.
     * sourceName is set to the title even when there is no service context or loading art throws,
     * so the same title is not written again.
     */
    internal class TitleIconUpdate(private val title: String, private val packageName: String) {
        suspend fun execute() {
            if (NotchLayoutHolder.counterTextView == null) return
            if (NotchLayoutHolder.counterTextView?.text.toString() == title) return

            NotchLayoutHolder.counterTextView?.text = title

            val service = MyAccesibilityService.HourlyWorkCoroutine.getServiceContext()
            if (service == null) {
                MediaArtUpdater.sourceName = title
                return
            }
            try {
                val artwork = withContext(Dispatchers.IO) {
                    try { MediaArtUpdater.musicSession?.fetchArtwork() } catch (e: Exception) { null }
                }
                val appIcon = withContext(Dispatchers.IO) {
                    try { service.packageManager.getApplicationIcon(packageName) } catch (e: Exception) { null }
                }
                MediaArtUpdater.applyArtToViews(service, artwork, appIcon)
            } catch (e: Exception) {
            }
            MediaArtUpdater.sourceName = title
        }
    }

    /**
     * Hides the standby layout if it exists, and always sets the z0 visibility to GONE.
     */
    internal class ViewHideTask {
        suspend fun execute() {
            val layout = NotchLayoutHolder.analogStandByLayout
            if (layout != null) {
                layout.visibility = View.GONE
            }
            NotchLayoutHolder.setVisibilityZ0(View.GONE)
        }
    }
}

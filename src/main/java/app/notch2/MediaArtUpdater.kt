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
import android.widget.ImageView
import android.widget.ProgressBar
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
    var dismissed = false
    var artEnabled = false
    var musicSession: MediaSessionHelper? = null
    var mediaSessionActive = false
    private var updateJob: Job? = null


    suspend fun refreshMusicState(ctx: Context) {

        NotchController2.bindMusicLayout(ctx)
        NotchStateStore.setCollapsed()

        if (!NotchLayout.shouldShowOverlay()) return

        AlarmSync.startSync()

        withContext(Dispatchers.IO) { CollectMediaInfoCoroutine() }

    }

    fun startUpdateLoop() {

        // Already running → only remember a restart when restarts are deferred
        if (updateJob?.isActive == true) {
            if (deferRestartEnabled) {
                restartPending = true
            }
            return
        }

        updateJob = CoroutineScope(Dispatchers.IO).launch {
            PlaybackMonitor()
        }
    }

    /**
     * Clears pendingTask together with the job so a later startUpdateLoop begins from a clean
     * state.
     */
    fun cancelUpdateJob() {
        updateJob?.cancel()
        updateJob = null
        pendingTask = false
    }
    var skipNextDelay = false
    private var pendingTask = false
    var cachedTitle = ""
    var sourceName: String? = ""
    var lastKey = ""

    var currentArtist: String? = ""

    /**
     * With allowBlur false the side icon also gets the art at 200x200; the two music icons always
     * get it at 110x110. A null art falls back to the default icon.
     */
    private fun updateArtViews(context: Context, art: Any?, allowBlur: Boolean) {
        if (!allowBlur) {
            val sideIcon = NotchController2.getNotchSideIcon()
            if (sideIcon != null) {
                val safeArt: Any = art ?: R.drawable.i_music_default_icon

                Glide.with(context)
                    .load(safeArt)
                    .override(200, 200)
                    .g()
                    .i(R.drawable.i_music_default_icon)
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
                    .g()
                    .i(R.drawable.i_music_default_icon)
                    .into(view)
            }
        }
    }

    var currentTitle: String? = null

    var currentSong: String? = ""

    private suspend fun blurInBackground(
        sourceBitmap: Bitmap,
        targetBitmap: Bitmap,
        radius: Int = 20,
        downscaleFactor: Int = 8,
         ) = withContext(Dispatchers.IO) {
        BlurTask(sourceBitmap, targetBitmap, downscaleFactor, radius)
    }

    /**
     * Blurs a copy scaled to 30% of each side, then scales back to the original size; e.g.
     * 1000x500 is blurred at 300x150. The reduced size makes the radius-18 blur spread wider once
     * scaled up.
     */
    fun blurBitmap(context: Context, bitmap: Bitmap): Bitmap {
        return try {
            val baseBitmap = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * 0.3f).toInt(),
                (bitmap.height * 0.3f).toInt(),
                true
            )

            // The RenderScript context is destroyed after the copy back; if a step throws first,
            // the catch returns the unblurred input instead.
            val rs = RenderScript.create(context)
            val input = Allocation.createFromBitmap(rs, baseBitmap)
            val output = Allocation.createTyped(rs, input.type)
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)).apply {
                setRadius(18f)
                setInput(input)
            }
            script.forEach(output)
            output.copyTo(baseBitmap)
            rs.destroy()

            Bitmap.createScaledBitmap(baseBitmap, bitmap.width, bitmap.height, true)
        } catch (e: Exception) {
            bitmap
        }
    }

    private var deferRestartEnabled = false
    private var restartPending = false
    /**
     * Returns true and clears the cached title, source name and last key only when the package
     * differs from lastKey but the title matches the cached one; a new package with a new title,
     * or the same package, leaves the cache alone.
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


    private suspend fun fetchPlaybackState(): Boolean =
        withContext(Dispatchers.IO) { MusicActiveChecker() }

    private suspend fun prepareArtwork(): Boolean =
        withContext(Dispatchers.Default) { MusicPlayingChecker() }

    private suspend fun applyArtToViews(
        context: Context,
        art: Bitmap?,
        icon: Drawable?,
        sharedFade: Boolean = false
    ) {
        if (!NotchController2.isFlashing() && NotchController2.getNotchSideIcon() == null) {
            NotchController2.bindMusicLayout(context)
        }
        NotchController2.setAnimating(true)
        withContext(Dispatchers.Main) { AlbumArtUpdater(context, art, sharedFade, icon) }
    }

    private fun startDelayedUpdate(sharedFade: Boolean) {
        CoroutineScope(Dispatchers.IO).launch { LoadAppIconCoroutine(sharedFade) }
    }

    private fun startArtRefresh() {
        CoroutineScope(Dispatchers.IO).launch { ReadMediaInfoCoroutine() }
    }


    private suspend fun notifyPlaybackChanged(isActive: Boolean) {

        withContext(Dispatchers.IO) {
            MusicPollingCoroutine(isActive)
        }
    }

    private suspend fun runUpdateCycle() {

        try {


            // Any exception while reading the audio state counts as no active playback.
            val activePlayback = try {
                val audioManager = musicSession?.getAudioManager()
                audioManager?.isMusicActive == true
            } catch (_: Exception) {
                false
            }
            // The music setting defaults to true when it has not been stored.
            val isMusicSettingOn = AppPreferences.getBoolean(MyAccesibilityService.context(), "isMusicEnabled", true)

            // Every path below ends with the play/pause icon check after this block
            run update@{
                // When audio is not active the media session is never queried; null and false both
                // take the early-exit path below.
                val shouldUpdateMedia = if (activePlayback) musicSession?.isMediaPlaying() else null

                // Any non-playing state still reports through notifyPlaybackChanged so the notch
                // can react to the stop, then falls through to the play/pause icon check.
                if (shouldUpdateMedia != true) {

                    notifyPlaybackChanged(isMusicSettingOn)
                    return@update
                }

                val title: String? = musicSession?.getTitle()
                val packageName: String? = musicSession?.getPackageNameOrEmpty()
                val trackTitle = musicSession?.getTrackInfo()

                // The cached island-enabled value is used first; the stored preference is loaded
                // only when the cache is null.
                val isEnabled: Boolean = AppPreferences.getIslandEnabledCache() ?: AppPreferences.loadIslandEnabled(MyAccesibilityService.context())
                currentTitle = packageName

                // A missing audio manager, a disabled island or music setting, an empty title or
                // package, or a cache reset all end this cycle without touching artwork or
                // progress.
                if (musicSession?.getAudioManager() == null || !isEnabled || !isMusicSettingOn ||
                    TextUtils.isEmpty(title) || TextUtils.isEmpty(packageName) || resetIfChanged(packageName, title)
                ) {
                    notifyPlaybackChanged(isMusicSettingOn)
                    return@update
                }
                // A true result here ends the cycle before artwork, titles or progress are
                // changed.
                val playbackActive = prepareArtwork()

                if (playbackActive) {
                    notifyPlaybackChanged(isMusicSettingOn)
                    return@update
                }

                // Artwork and app icon are reloaded only when the package differs from lastKey;
                // lastKey is updated even if loading throws, so a failed load is not retried until
                // the package changes.
                if (packageName !=  lastKey) {
                    MyAccesibilityService.context()?.let { ctx ->
                        try {
                            val art = withContext(Dispatchers.IO) {
                                CurrentArtworkLoader()
                            }
                            val icon = withContext(Dispatchers.IO) {
                                PackageIconLoader(packageName, ctx)
                            }
                            withContext(Dispatchers.Main) { ArtworkApplier(ctx, art, icon) }
                        } catch (e: Exception) {
                        }
                    }
                    // A null package is stored as an empty string so later comparisons against
                    // lastKey stay non-null.
                    lastKey = packageName ?: ""
                }

                currentArtist = trackTitle
                // title.toString() turns null into the text "null", so this exit is taken only
                // when both values are real empty strings.
                if (title.toString().isEmpty() && currentArtist.toString().isEmpty()) return@update
                cachedTitle = title.toString()

                when {

                    // Sets sourceName to "Unknown" after the first empty-title pass, so this
                    // branch runs once until another title arrives.
                    TextUtils.isEmpty(title) && sourceName != "Unknown" -> {
                        currentSong = ""

                        withContext(Dispatchers.Main) {
                            MusicPlaybackSync(isMusicSettingOn)
                        }

                        sourceName = "Unknown"
                    }

                    !TextUtils.isEmpty(title) && title != sourceName -> {
                        currentSong = title.toString()
                        withContext(Dispatchers.Main) {
                            TitleIconUpdate(title, packageName)
                        }
                    }
                }

                withContext(Dispatchers.Main) {
                    ArtworkRefresher(packageName)
                }

                // Notch overlay work is skipped for 600 ms after the last user action, e.g. an
                // action at t=1000 blocks updates until t=1600.
                if (System.currentTimeMillis() - NotchStateStore.lastActionTime() >= 600) {
                    if (MyAccesibilityService.titleNodes() != 0 || MyAccesibilityService.textNodes() != 0) {

                        if (CallOverlayController.audioManager == null) {
                            CallOverlayController.audioManager =
                                MyAccesibilityService.context()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                        }

                        // StatusPoller runs only when every one of these node counts is non-zero.
                        if (MyAccesibilityService.buttonNodes() != 0 && MyAccesibilityService.iconNodes() != 0 && MyAccesibilityService.progressNodes() != 0 && MyAccesibilityService.timeNodes() != 0 && MyAccesibilityService.actionNodes() != 0 && MyAccesibilityService.statusNodes() != 0 && MyAccesibilityService.detailNodes() != 0 && MyAccesibilityService.positionNodes() != 0) {
                            withContext(Dispatchers.Main) { StatusPoller() }
                        }
                    }


                    if (NotchController2.getTeam1ScoreStatus() == 0) {

                        try {

                            if (!dismissed && NotchController2.getCallRunAnimation() != null) {


                                if (CallOverlayController.audioManager == null) {

                                    CallOverlayController.audioManager =
                                        MyAccesibilityService.context()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

                                }

                                withContext(Dispatchers.Main) {


                                    LottiePlayer()
                                }
                            }

                        } catch (e: Exception) {
                        }


                    } else {
                        if (MyAccesibilityService.stateCount() == 0 && !RotationAnimator.isThirdRotating()) {

                            if (CallOverlayController.audioManager == null) {

                                CallOverlayController.audioManager =
                                    MyAccesibilityService.context()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                            }
                            if (NotchPreferences.isContactsGranted(MyAccesibilityService.context())) {
                                withContext(Dispatchers.Main) { DisplayResetTask() }
                            }
                        }
                    }
                }

                // Notifications are paused and the overlay hide is scheduled on every cycle that
                // reaches this point with a title.
                NotificationFilter.setPaused(true)
                NotchStateStore.hideOverlayDelayed(true)

                // Views are hidden only while notchHeightSpec is 0.
                if (NotchController2.notchHeightSpec == 0) {

                    withContext(Dispatchers.Main) { ViewHideTask() }
                }

                try {
                    if (progressEnabled) {

                        val currentPosition: Long = musicSession?.getPosition() ?: 0
                        var totalDuration: Long = musicSession?.getDuration() ?: 0
                        // A zero or negative duration from the session falls back to the progress
                        // bar max, read as seconds and converted to milliseconds, e.g. max 240
                        // gives 240000.
                        if (totalDuration <= 0) {
                            val progressBar: ProgressBar? = NotchController2.btnCricAllMatches
                            totalDuration = ((progressBar?.max?.toLong() ?: 0) * 1000L)
                        }

                        // skipNextDelay suppresses exactly one progress update and is then
                        // cleared.
                        if (!skipNextDelay) {
                            withContext(Dispatchers.Main) { ProgressUpdater(totalDuration, currentPosition) }
                        } else {
                            skipNextDelay = false
                        }
                    }
                } catch (e: Exception) {
                }
            }


            // Uses the same 600 ms guard as above, and also requires getTeam1ScoreStatus() to be
            // 0.
            if (System.currentTimeMillis() - NotchStateStore.lastActionTime() >= 600L && NotchController2.getTeam1ScoreStatus() == 0) {

                withContext(Dispatchers.Main) {

                    PlayPauseIconUpdater(activePlayback)
                }
            }
        } catch (e: Exception) {

        }


    }
}

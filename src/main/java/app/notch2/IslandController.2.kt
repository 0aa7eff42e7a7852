package app.notch2

import android.graphics.Bitmap
import android.media.AudioManager
import android.view.View
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MediaController
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object IslandController {

    suspend fun musicPolling(allowCallView: Boolean) {
        // Skip the service refresh when the last one was less than 600 ms ago
        if (System.currentTimeMillis() - IslandPrefs.getLastShownTime() >= 600L) {
            // The main-thread refresh is skipped only when the state code equals 8.
            if (MyAccesibilityService.serviceState.getStateCode() != 8) {
                withContext(Dispatchers.Main) { monitorTask() }
            }
            if (MyAccesibilityService.serviceState.getPhase() == 0) {
                withContext(Dispatchers.Main) { DisplayTimer.resetTimers() }
            }
            setProgressEnabled(true)
        }

        val title = AccessibilityState2.getTitle()

        // The standby layout is shown only for a paused track with call view allowed, and hidden
        // only when the notch height spec is zero.
        if (title != null && AccessibilityState2.isPaused() && allowCallView) {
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

        // Notch state refresh runs for any non-negative notch width, including zero.
        if (DisplayUtils.getNotchWidth() >= 0) {
            IslandPrefs.refreshNotchState()
        }
    }

    suspend fun collectMediaInfo() {
        val activeSession: MediaController? = getMusicSession()
        val mediaTitle = activeSession?.title
        // Playback state 3 is treated as playing; a null session yields false here and every other
        // field falls back to null or zero.
        val isTrackPlaying = activeSession?.playbackState3 == 3
        val isMusicActive = activeSession?.getAudioManager()?.isMusicActive == true
        val trackDuration = activeSession?.duration ?: 0L
        val currentPosition = activeSession?.getPosition() ?: 0L
        val displayArtistOrAlbum = activeSession?.getTrackInfo()
        val trackArt: Bitmap? = activeSession?.fetchArtwork()
        val packageName = activeSession?.packageNameOrEmpty

        // Any failure looking up the icon, such as an uninstalled package, leaves the icon null
        // instead of aborting the update.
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

        // The audio manager is fetched once from the service context and cached; if the context is
        // null it stays null and is retried next call.
        if (AudioStateHolder.getAudioManager() == null) {
            AudioStateHolder.setAudioManager(
                MyAccesibilityService.serviceState.getContext()?.getSystemService("audio") as? AudioManager
            )
        }

        withContext(Dispatchers.Main) {
            try {
                if (rotationEnabled) {
                    if (MyAccesibilityService.serviceState.getPhase() == 0) {
                        val normalizedRotation =
                            (MyAccesibilityService.serviceState.getRotationView()?.getRotation() ?: 0f).rem(360)
                        NotchLayoutHolder.getNotchSideIcon()?.rotation = normalizedRotation
                    }
                } else {
                    DisplayTimer.stopMainRotation(true)
                    DisplayTimer.stopSecondaryRotation(true)
                    DisplayTimer.stopThirdRotation(true)
                }

                if (isMusicActive && isTrackPlaying) {
                    if (rotationEnabled) DisplayTimer.startMainRotation()
                    if (!isDismissed()) {
                        if (NotchLayoutHolder.getCallRunAnimation() != null) {
                            // Posting to the view defers the reset until the animation view has
                            // processed its pending layout work.
                            NotchLayoutHolder.getCallRunAnimation()?.post { resetLottieAnimation() }
                        }
                    }
                } else {
                    DisplayTimer.resetRotations()
                    // The dismissed flag is set once the reset has been posted while playing; here
                    // it is cleared so the next playback start posts the reset again.
                    if (isDismissed()) {
                        NotchLayoutHolder.getCallRunAnimation()?.progress = 0f
                        NotchLayoutHolder.getCallRunAnimation()?.v()
                        setDismissed(false)
                    }
                }
            } catch (e: Exception) { }

            NotchLayoutHolder.getSmallCallIcon()?.setVisibility(if (fastForwardEnabled) View.VISIBLE else View.GONE)
            NotchLayoutHolder.getVolumeIcon2()?.setVisibility(if (fastForwardEnabled) View.VISIBLE else View.GONE)

            if (!mediaTitle.isNullOrEmpty() && isMusicActive && isTrackPlaying) {
                var durationForDisplay = trackDuration
                // A zero or negative session duration falls back to the seek bar max, read as
                // seconds and scaled to milliseconds; e.g. a max of 215 gives 215000.
                if (durationForDisplay <= 0L) {
                    durationForDisplay = (NotchLayoutHolder.getBtnCricAllMatches()?.max ?: 0) * 1000L
                }
                // With art enabled the label counts down: 215000 ms total at 60000 ms position
                // shows "-" plus the formatted 155000 ms.
                val displayDuration = if (isArtEnabled()) {
                    "-" + TimeFormatter.formatDuration(durationForDisplay - currentPosition)
                } else {
                    TimeFormatter.formatDuration(durationForDisplay)
                }
                NotchLayoutHolder.getArtistText()?.setText(displayDuration)
                NotchLayoutHolder.getNotifHintText()?.setText(TimeFormatter.formatDuration(currentPosition))
            }

            when {
                // Comparing against the stored source name means the title view and current song
                // change only when the track title actually changes.
                NotchLayoutHolder.getCounterTextView() != null &&
                        !mediaTitle.isNullOrEmpty() && mediaTitle != getSourceName() -> {
                    setCurrentSong(mediaTitle)
                    NotchLayoutHolder.getCounterTextView()?.setText(mediaTitle)
                    setSourceName(mediaTitle)
                }
                // Fallback runs only while music is active and playing, and the "Unknown" check
                // keeps it from rewriting the same label on every poll.
                NotchLayoutHolder.getCounterTextView() != null &&
                        mediaTitle.isNullOrEmpty() && getSourceName() != "Unknown" &&
                        isMusicActive && isTrackPlaying -> {
                    setCurrentSong("")
                    NotchLayoutHolder.getCounterTextView()?.setText("Unknown")
                    setSourceName("Unknown")
                }
            }

            try {
                if (!displayArtistOrAlbum.isNullOrEmpty()) {
                    NotchLayoutHolder.getNotchEndText()?.setText(displayArtistOrAlbum)
                } else if (isMusicActive && isTrackPlaying) {
                    val song = getCurrentSong()
                    if (!song.isNullOrEmpty()) {
                        NotchLayoutHolder.getNotchEndText()?.setText(song)
                    } else {
                        NotchLayoutHolder.getNotchEndText()?.setText("Unknown")
                    }
                }
            } catch (e: Exception) { }

            NotchLayoutHolder.getCounterTextView()?.isSelected = true
            NotchLayoutHolder.getNotchEndText()?.isSelected = true

            val context = MyAccesibilityService.serviceState.getContext()

            if (context != null) {
                if (!isMusicActive && !isTrackPlaying && !NotchLayoutHolder.getCallActive()) {
                    val view = NotchLayoutHolder.getNotchSideIcon()
                    if (view != null) {
                        val currentDrawable = view.getDrawable()
                        val defaultDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.i_music_default_icon)
                        // The stored art image replaces the icon only when the view is empty or
                        // still holds the default music drawable, compared by constant state, so
                        // custom art is kept.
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
                    // Setting the call flag stops this idle branch from running again on later
                    // polls until something clears the flag.
                    NotchLayoutHolder.setCallActive(true)
                }

                if (trackArt != null && (isMusicActive || isTrackPlaying)) {
                    applyArtBackground(context, trackArt, appIcon)
                } else {
                    // The preference is read on the IO dispatcher and resumes on main before any
                    // view is touched.
                    val useArtBg =
                        withContext(Dispatchers.IO) { NotchPreferences.isAlbumArtAsMusicBackground(context) }

                    if (!useArtBg) {
                        NotchLayoutHolder.getNotifLeftIcon()?.setVisibility(View.GONE)
                    }
                }
            }

            // Queries the session again on the main thread instead of reusing the earlier
            // snapshot, so the play/pause icon reflects the state at this moment.
            val isPlaying = getMusicSession()?.isMediaPlaying()

            if (isPlaying == true) {
                NotchLayoutHolder.getCloseButtonIcon()?.setImageResource(R.drawable.img_pause_music)
            } else {
                NotchLayoutHolder.getCloseButtonIcon()?.setImageResource(R.drawable.img_play_music)
            }
        }
    }

    private fun resetLottieAnimation() {
        NotchLayoutHolder.getCallRunAnimation()?.w()
        setDismissed(true)
    }
}

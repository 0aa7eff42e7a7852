/*
 * Decides from the shared service state and notch preferences which notch views to show or hide
 * after an update. Each view change runs on Dispatchers.Main, and the music playing check runs on
 * Dispatchers.Default. Single-notch mode only hides empty notches and returns false. Multi-notch
 * mode chooses between the music, media and status notches from the zero counters, the paused
 * notification state and the music preferences. Otherwise the result says whether status or count
 * is zero when the function ends.
 */
package app.notch2

import android.content.Context
import android.media.AudioManager
import android.view.View
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun NotchUpdateJob(skipMusicUpdate: Boolean): Boolean {

    // config refers to the shared state, and count and status are read again at each check,
    // including the final return.
    val config
            = MyAccesibilityService.serviceState

    try {

        // CASE 1 → Single Notch Mode
        val isMultiNotchMode = NotchPreferences.isMultipleNotch(config.context)

        // In single-notch mode only the count and status notches that are zero are hidden, and
        // false is returned whatever the counters hold.
        if (!isMultiNotchMode) {

            if (config.count == 0) {

                withContext(Dispatchers.Main) {
                    hideCountNotch()
                }

            }

            if (config.status == 0) {

                withContext(Dispatchers.Main) {
                    hideStatusNotch()
                }

            }

            return false

        }

        // CASE 2 → Multiple Notch Mode
        val shouldLoadArtwork =
            config.callCount == 0 ||
                    config.musicCount == 0 ||
                    config.searchCount == 0 ||
                    config.timerCount == 0 ||
                    config.alarmCount == 0 ||
                    config.weatherCount == 0 ||
                    config.liveCount == 0 ||
                    config.smallCount == 0

        // One zero among the eight per-type counters is enough: callCount 0 with every other
        // counter at 3 still takes this path.
        if (shouldLoadArtwork) {

            val artworkReady =
                withContext(Dispatchers.Default) { MusicPlayingChecker().run() }

            if (
                !artworkReady &&
                (skipMusicUpdate ||
                        (NotificationFilter.title != null &&
                                NotificationFilter.paused &&
                                AppPreferences.getBoolean(
                                    config.context,
                                    "isMusicEnabled",
                                    true
                                )))
            ) {

                // The playback view needs a nonzero status and an existing music session. The
                // AudioManager is fetched once and then cached in CallOverlayController.
                if (config.status != 0 && MediaArtUpdater.musicSession != null) {

                    if (CallOverlayController.audioManager == null) {
                        CallOverlayController.audioManager =
                            config.context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                    }

                    withContext(Dispatchers.Main) {
                        showMusicNotch()
                    }

                }

                if (config.count == 0) {

                    withContext(Dispatchers.Main) {
                        hideCountNotch()
                    }

                }

                // This early return gives status == 0 and ignores count, unlike the final return.
                return config.status == 0

            }

            if (config.status == 0) {

                withContext(Dispatchers.Main) {
                    hideStatusNotch()
                }

            }

            CallSessionManager.refreshData()

        } else if (
            !skipMusicUpdate &&
            NotificationFilter.title != null &&
            NotificationFilter.paused &&
            AppPreferences.getBoolean(
                config.context,
                "isMusicEnabled",
                true
            ) &&
            !withContext(Dispatchers.Default) { MusicPlayingChecker().run() }
        ) {

            // This branch is reached when no counter is zero, the update is not skipped, a paused
            // notification with a title exists, music is enabled and MusicPlayingChecker returned
            // false. Because of && short-circuiting, that checker runs only when the earlier
            // conditions hold.
            if (!MusicActiveChecker().run()) {

                val mediaItems = config.mediaItems

                // With no media items the media notch is only shown when the preferences allow it
                val showMedia =
                    if (mediaItems.isNullOrEmpty()) {
                        if (NotchPreferences.isMusicAudioOnly(config.context)) {
                            val isPinned = NotchPreferences.isIslandPinned(config.context)
                            val hasSession = config.context?.let { IslandPrefs.mediaInfoHasData(it) } == true
                            // A null context makes hasSession false, which makes showMedia true.
                            // An unpinned island with stored media info gives false.
                            isPinned || !hasSession
                        } else {
                            false
                        }
                    } else {
                        true
                    }

                if (!showMedia) {

                    if (config.status == 0) {

                        withContext(Dispatchers.Main) {
                            hideStatusNotch()
                        }

                    }

                    CallSessionManager.refreshData()

                } else {

                    if (config.status != 0 && MediaArtUpdater.musicSession != null) {

                        if (CallOverlayController.audioManager == null) {
                            CallOverlayController.audioManager =
                                config.context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                        }

                        // The media view appears only if some notification's pkgname equals
                        // MediaArtUpdater.lastKey; a null list yields -1 and skips it.
                        if ((config.notificationList?.indexOfFirst { it.pkgname == MediaArtUpdater.lastKey } ?: -1) >= 0) {

                            withContext(Dispatchers.Main) {
                                showMediaNotch()
                            }

                        }

                    }

                    if (config.count == 0) {

                        withContext(Dispatchers.Main) {
                            hideCountNotch()
                        }

                    }

                    return config.status == 0

                }

            } else {

                // When audio is active, IslandPrefs.refreshNotch is called instead of
                // CallSessionManager.refreshData.
                if (config.status == 0) {

                    withContext(Dispatchers.Main) {
                        hideStatusNotch()
                    }

                }

                IslandPrefs.refreshNotch()

            }

        } else {

            if (config.status == 0) {

                withContext(Dispatchers.Main) {
                    hideStatusNotch()
                }

            }

            CallSessionManager.refreshData()

        }

    } catch (e: Exception) {

        // Errors fall through to the final status below

    }

    // FINAL STATUS
    return (
            config.status == 0 ||
                    config.count == 0
            )
}

// The count and status notches of the service; each helper runs on the main thread.

private fun hideCountNotch() {
    // Sets GONE both on the view itself, skipped when it is null, and through setCountVisibility.
    MyAccesibilityService.countView?.visibility = View.GONE
    MyAccesibilityService.setCountVisibility(View.GONE)
}

private suspend fun hideStatusNotch() = IslandAnimator.hideStatusView()

private suspend fun showMusicNotch() = IslandAnimator.showPlaybackView()

private suspend fun showMediaNotch() = IslandAnimator.showMediaView()

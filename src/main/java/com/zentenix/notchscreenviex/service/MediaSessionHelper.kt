/*
 * Tracks one media session and exposes its playback controls and track details. isMediaPlaying
 * polls the active sessions, passing FloatingNotifService's component, and keeps one that is
 * currently playing as the controller, moving the shared MediaCallback onto it. Seeking and most
 * getters read that controller, so they return defaults until a poll has found one. updateMetadata
 * stores values supplied by its caller as fallbacks for title and state. fetchArtwork picks album
 * art, the notification's large icon or a bitmap extracted from the notification, using the
 * companion's lastNotification and lastSource.
 */
package com.zentenix.notchscreenviex.service

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Icon
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.view.KeyEvent

import app.notch2.MediaArtUpdater

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaSessionHelper(private val context: Context) {
    /**
     * A single callback instance is kept so that setController can unregister exactly what it
     * registered on the previous controller.
     */
    private val callback = MediaCallback()
    var audioManager: AudioManager? = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        private set
    private val sessionManager : MediaSessionManager = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
    /**
     * getActiveSessions is given this component; the platform throws SecurityException if it is
     * not an enabled notification listener, which isMediaPlaying catches.
     */
    private val componentName: ComponentName = ComponentName(context, FloatingNotifService::class.java)

    var controller: MediaController? = null
        private set
    private var title: String? = null
    private var artistName: String? = null
    private var packageName: String? = null
    /**
     * mediaId and lastTitle are read only by fetchArtwork, to notice that the track changed and
     * drop stale artwork.
     */
    private var mediaId: String? = null
    private var lastTitle: String? = null
    var artwork : Bitmap?= null
    /**
     * Set to true by updateMetadata and back to false whenever fetchArtwork returns a bitmap.
     */
    var artworkLoaded = false
    /**
     * stateCode remembers the package it came from in stateCodePackage, so getPlaybackState3 uses
     * it only while that package is still current.
     */
    private var stateCode : Int? = null
    private var stateCodePackage : String? = null

    private var largeIcon : Icon? = null


    /**
     * Sends a down and up pair so the system sees a full key press; the system routes it to a
     * session of its choosing, which need not be the controller held here.
     */
    fun pauseMedia() {
        audioManager?.dispatchMediaKeyEvent(
            KeyEvent(
                KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_MEDIA_PAUSE
            )
        )
        audioManager?.dispatchMediaKeyEvent(
            KeyEvent(
                KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_PAUSE
            )
        )
    }

    fun playMedia() {
        audioManager?.dispatchMediaKeyEvent(
            KeyEvent(
                KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_MEDIA_PLAY
            )
        )
        audioManager?.dispatchMediaKeyEvent(
            KeyEvent(
                KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_PLAY
            )
        )
    }

    fun skipNext() {
        audioManager?.dispatchMediaKeyEvent(
            KeyEvent(
                KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_MEDIA_NEXT
            )
        )
        audioManager?.dispatchMediaKeyEvent(
            KeyEvent(
                KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_NEXT
            )
        )
    }


    fun skipPrevious() {
        audioManager?.dispatchMediaKeyEvent(
            KeyEvent(
                KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS
            )
        )
        audioManager?.dispatchMediaKeyEvent(
            KeyEvent(
                KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS
            )
        )
    }


    /**
     * Does nothing when no playing controller has been found.
     */
    fun seekTo(position: Long) {
        controller?.transportControls?.seekTo(position)
    }


    /**
     * Positions are milliseconds, so 10 * 1000 moves back 10000 ms; a position of 25000 becomes
     * 15000.
     */
    fun rewind10s() {
        try {
            val position = controller?.playbackState?.position ?: return
            controller?.transportControls?.seekTo(position - 10 * 1000)
        } catch (e: Exception) {
            // ignore
        }
    }

    fun forward10s() {
        val position = controller?.playbackState?.position ?: return
        controller?.transportControls?.seekTo(position + 10 * 1000)
    }

    private fun setController(newController: MediaController?) {
        // Identity check, so reselecting the same controller on each poll does not register the
        // callback twice.
        if (controller !== newController) {
            // Move the playback callback over to the new controller
            controller?.unregisterCallback(callback)
            controller = newController
            newController?.registerCallback(callback)
        }
    }

    suspend fun updateMetadata(
        newPackage: String?,
        newTitle: String?,
        newArtistName: String?,
        newStateCode: Int?,
        newArtwork: Bitmap?
    ) {
        withContext(Dispatchers.IO) {
            // Only largeIcon and the stored packageName depend on this reset; the other fields are
            // overwritten just below anyway.
            if (packageName != newPackage) {
                artwork = null
                title = null
                artistName = null
                stateCode = null
                packageName = newPackage
                largeIcon = null
            }

            artwork = newArtwork
            artworkLoaded = true
            stateCode = newStateCode
            // Recorded on every call, even when newStateCode is null.
            stateCodePackage = newPackage
            title = newTitle
            artistName = newArtistName
        }
    }


    suspend fun isMediaPlaying(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // Get active sessions
                val controllers: List<MediaController> =
                    sessionManager.getActiveSessions(componentName)
                // The island brings music back (the round music notch) while sessions are active.
                MyAccesibilityService.activeItems = controllers

                // Only sessions in STATE_PLAYING qualify; if every session is paused, the
                // controller becomes null and the getters fall back to their defaults.
                if (!controllers.isNullOrEmpty() && controllers.size > 0) {
                    // Find active controller (playing media)
                    var activeController: MediaController? = null
                    // The list is scanned from its end, so the last playing session in the
                    // returned order wins.
                    for (playingController in controllers.asReversed()) {
                        val state = playingController.playbackState
                        if (state != null && state.state == PlaybackState.STATE_PLAYING) {
                            activeController = playingController
                            break
                        }
                    }

                    // Set the active controller on the main thread
                    withContext(Dispatchers.Main) {
                        // registerCallback without a Handler delivers callbacks on the calling
                        // thread's Looper, which IO dispatcher threads lack, so the switch to Main
                        // is needed.
                        setController(activeController)
                    }

                    // Return true if an active controller is found, false if not
                    return@withContext activeController != null
                } else {
                    withContext(Dispatchers.Main) {
                        setController(null)
                    }
                    // With no active sessions the controller is cleared as well, releasing its
                    // callback.
                    return@withContext false
                }
            } catch (e: Exception) {
                // Handle any exceptions
                return@withContext false
            }
        }
    }



    private var lastPackage : String? = null



    /**
     * A BitmapDrawable's bitmap is returned directly; any other drawable is drawn into a new
     * ARGB_8888 bitmap at its intrinsic size.
     */
    fun loadIconBitmap(context: Context, icon: Icon?): Bitmap? {
        try {
            val drawable = icon?.loadDrawable(context) ?: return null

            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            } else {
                // Drawables that report no intrinsic size (-1) are drawn into 1 pixel instead,
                // since createBitmap rejects zero or negative dimensions.
                val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: 1
                val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: 1

                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                return bitmap
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // Callback that notifies MediaArtUpdater on playback state changes
    class MediaCallback : MediaController.Callback() {
        /**
         * Any non-null state, including paused or buffering, starts an art refresh; errors from
         * the updater are swallowed.
         */
        override fun onPlaybackStateChanged(state: PlaybackState?) {
            super.onPlaybackStateChanged(state)
            if (state != null) {
                // Start/refresh art updater when playback state changes
                try {
                    MediaArtUpdater.startArtRefresh()
                } catch (_: Exception) {}
            }
        }
    }



    companion object {
        /**
         * Shared by every instance and written outside this class; fetchArtwork reads both to pick
         * notification-based art.
         */
        var lastNotification : Notification? = null
        var lastSource: String? = null
    }

    /**
     * Sources are tried in order: metadata album art, the notification large icon, a bitmap
     * extracted from the notification, then the saved artwork. Each hit also stores the result in
     * artwork.
     */
    fun fetchArtwork(): Bitmap? {
        try {
            val currentController = controller
            if (currentController != null) {
                // Try to get album art from MediaMetadata
                val metadata = currentController.metadata
                var bitmap: Bitmap? = metadata?.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
                val packageName = controller?.packageName

                // Fetch the large icon from the notification
                largeIcon = lastNotification?.getLargeIcon()
                // Example: lastPackage "a" with controller package "b" clears the icon and saved
                // artwork, so art from the previous app is never shown for the new one.
                if ((lastPackage == null || lastPackage == packageName) &&
                    (lastSource == null || lastSource == packageName)
                ) {
                    // lastPackage follows the controller package in both branches; only the
                    // clearing differs.
                    lastPackage = packageName
                } else {
                    // Clear both icon and art if the package or source changes
                    lastPackage = packageName
                    largeIcon = null
                    artwork = null
                }

                // Album art wins outright and skips the media id and title checks below.
                if (bitmap != null) {
                    artwork = bitmap
                    artworkLoaded = false
                    return bitmap
                }

                // If no album art is found, fall back to the largeIcon
                if(largeIcon != null) {
                    bitmap = loadIconBitmap(MyAccesibilityService.getAppContext() ?: context, largeIcon)
                    artwork = bitmap
                    artworkLoaded = false
                    return bitmap
                }

                // If no largeIcon or album art is found, extract the icon from the notification view
                if (lastNotification?.contentView != null || lastNotification?.bigContentView != null) {
                    // The extraction only runs when lastSource matches the controller package.
                    // Otherwise bitmap stays null but is still stored and returned here, so the
                    // saved-artwork fallback below is not reached.
                    bitmap = lastSource?.takeIf { it == packageName }?.let {
                        FloatingNotifService.extractNotificationBitmap(
                            lastNotification,
                            context,
                            it
                        )
                    }
                    artwork = bitmap
                    artworkLoaded = false
                    return bitmap
                }

                // If still no art, drop the saved artwork when MEDIA_ID or TITLE changed
                val currentMediaId = metadata?.getString(MediaMetadata.METADATA_KEY_MEDIA_ID)
                val currentTitle = metadata?.getString(MediaMetadata.METADATA_KEY_TITLE)

                // A new media id or title means a new track, so artwork from the previous one is
                // dropped rather than shown.
                if (currentMediaId != null && currentMediaId != mediaId) {
                    artwork = null
                    mediaId = currentMediaId
                }

                if (currentTitle != null && currentTitle != lastTitle) {
                    artwork = null
                    lastTitle = currentTitle
                }
            }

            // Use the saved artwork if it matches the current package and is not null
            if (artwork != null && packageName == controller?.packageName) {
                artworkLoaded = false
                return artwork
            }

            return null
        } catch (_: Exception) {
            return null
        }
    }

    fun getPosition(): Long {
        try {
            // The position comes from the last reported playback state and is not advanced for
            // time elapsed since that report.
            return controller?.playbackState?.position ?: 0
        } catch (e: Exception) {
            // ignore
        }
        return 0
    }

    fun getTrackInfo(): String {
        controller ?: return ""
        try {
            val album = controller?.metadata?.getString(MediaMetadata.METADATA_KEY_ALBUM)
            val artist = controller?.metadata?.getString(MediaMetadata.METADATA_KEY_ARTIST)
            // Example: album "X" and artist "Y" give "X - Y"; only one present gives just that
            // value; neither gives "".
            return when {
                album != null && artist != null -> "$album - $artist"
                album != null -> album
                artist != null -> artist
                else -> ""
            }
        } catch (e: Exception) {
            // ignore
        }
        return ""
    }

    fun getPackageNameOrEmpty(): String {
        try {
            return controller?.packageName ?: ""
        } catch (e: Exception) {

        }
        return ""
    }

    /**
     * Falls back to the stored stateCode only when the controller exposes no playback state. With
     * no controller at all, the current package is "", so the fallback applies only if
     * updateMetadata was given an empty package.
     */
    fun getPlaybackState3(): Int {
        try {
            // Retrieve playback state from controller first
            var state = controller?.playbackState?.state

            // If the state is null, check the package and stateCode
            if (state == null) {
                val currentPackage = getPackageNameOrEmpty()
                if (stateCode != null && stateCodePackage == currentPackage) {
                    state = stateCode
                } else {
                    state = 0  // Default to 0 if neither condition is met
                }
            }

            // Return the final state, ensuring it's non-null
            return state!!  // At this point, state should not be null
        } catch (e: Exception) {
            // Return a default value in case of an exception
            return 0
        }
    }


    fun getDuration(): Long {
        try {
            // The duration is in milliseconds; MediaMetadata.getLong gives 0 when the key is
            // absent.
            return controller?.metadata?.getLong(MediaMetadata.METADATA_KEY_DURATION) ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Tries TITLE, then DISPLAY_TITLE, then ARTIST from the metadata, treating empty strings as
     * missing. It finally falls back to the title given to updateMetadata, or "".
     */
    fun getTitle(): String {
        try {
            val metadata = controller?.metadata
            var titleR = metadata?.getString(MediaMetadata.METADATA_KEY_TITLE)
            if (titleR == null || titleR.isEmpty()) {
                titleR = metadata?.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE)
                if (titleR == null || titleR.isEmpty()) {
                    titleR = metadata?.getString(MediaMetadata.METADATA_KEY_ARTIST)
                }
            }

            if (titleR != null && titleR.isNotEmpty()) {
                return titleR
            } else {
                return title?.takeIf { it.isNotEmpty() } ?: ""
            }
        } catch (e: Exception) {
            // Handle exception
        }
        return title?.takeIf { it.isNotEmpty() } ?: ""
    }

}

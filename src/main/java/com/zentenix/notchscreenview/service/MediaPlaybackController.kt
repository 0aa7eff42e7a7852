/*
 * Tracks one media session at a time and exposes transport controls and now-playing data for it.
 * findActiveSession picks a playing session from the active sessions and hands its controller to
 * setController, which moves the PlaybackCallback registration so that playback changes start an
 * artwork refresh. Play, pause and track skips go out as media key events through AudioManager,
 * while seeking goes through the chosen controller's transport controls. The getters read the
 * controller's metadata and playback state and fall back to values stored by updateSession.
 * fetchAlbumArt also uses the shared last notification kept in the companion object.
 */
package com.zentenix.notchscreenview.service

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Icon
import android.media.AudioManager
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.view.KeyEvent

import app.notch2.MediaArtUpdater

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.FloatingNotifService

class MediaPlaybackController(private val context: Context) {
    
    /**
     * Used only to send media key events, which reach whichever app the system routes media
     * buttons to, not necessarily mediaController.
     */
    var audioManager: AudioManager? = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        private set
    private val mediaSessionManager = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
    /**
     * getActiveSessions is called on behalf of this notification listener component, so session
     * lookup needs the app's notification-listener access.
     */
    private val notificationListenerComponent = ComponentName(context, FloatingNotifService::class.java)
    var mediaController: MediaController? = null
        private set
    /**
     * One callback instance is kept so setController can unregister exactly the object it
     * registered earlier.
     */
    private val mediaControllerCallback = PlaybackCallback()
    var albumArt: Bitmap? = null
    /**
     * Set to true when updateSession stores a bitmap and back to false each time fetchAlbumArt
     * returns artwork.
     */
    var artReady: Boolean = false
    /**
     * Package whose artwork was last accepted; fetchAlbumArt compares it with the controller's
     * package to decide whether cached and notification art still apply.
     */
    private var artPackage: String? = null
    /**
     * Last seen media ID and title; when either changes, fetchAlbumArt drops the cached albumArt.
     */
    private var mediaId: String? = null
    private var mediaTitle: String? = null
    private var largeIcon: Icon? = null
    private var fallbackTitle: String? = null
    private var fallbackSubtitle: String? = null
    /**
     * Values from updateSession, used by getTitle and getPlayerState when the controller gives
     * nothing.
     */
    private var fallbackState: Int? = null
    /**
     * Package of the last updateSession call; fetchAlbumArt returns cached albumArt only while
     * this matches the controller's package.
     */
    private var sessionPackage: String? = null
    /**
     * Package that supplied fallbackState; getPlayerState uses the fallback only when this equals
     * the current package.
     */
    private var statePackage: String? = null

    /**
     * Shared by all instances; fetchAlbumArt takes the large icon and custom views from
     * lastNotification and checks notificationPackage against the current player.
     */
    companion object {
        var lastNotification: Notification? = null
        var notificationPackage: String? = null
    }
    
    /**
     * A down event followed by an up event forms one complete button press for the receiving
     * player.
     */
    fun play() {
            audioManager?.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))
            audioManager?.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY))
    }
    
    fun skipPrevious() {

            audioManager?.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS))
            audioManager?.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS))
    }
    
    /**
     * Identity check, so passing the current controller again does not register the callback
     * twice; passing null unregisters and clears it.
     */
    fun setController(controller: MediaController?) {
        if (mediaController !== controller) {
            mediaController?.unregisterCallback(mediaControllerCallback)
            mediaController = controller
            mediaController?.registerCallback(mediaControllerCallback)
        }
    }
    
    fun seekTo(position: Long) {
        mediaController?.transportControls?.seekTo(position)
    }
    
    /**
     * Seeks 10000 ms back from the position in the last reported state, e.g. 25000 becomes 15000;
     * any exception is ignored.
     */
    fun rewind() {
        try {
            mediaController?.playbackState?.let { state ->
                val newPosition = state.position - 10000
                mediaController?.transportControls?.seekTo(newPosition)
            }
        } catch (e: Exception) {
        }
    }
    
    /**
     * Seeks 10000 ms forward from the last reported position, e.g. 25000 becomes 35000.
     */
    fun fastForward() {
        mediaController?.playbackState?.let { state ->
            val newPosition = state.position + 10000
            mediaController?.transportControls?.seekTo(newPosition)
        }
    }
    
    suspend fun updateSession(pkg: String?, title: String?, subtitle2: String?, state: Int?, bitmap: Bitmap?) {
        withContext(Dispatchers.IO) {
            // A different source package invalidates the cached fallback data
            if (sessionPackage != pkg) {
                albumArt = null
                fallbackTitle = null
                fallbackSubtitle = null
                fallbackState = null
                sessionPackage = pkg
                largeIcon = null
            }
            // A null bitmap also clears any cached art.
            albumArt = bitmap
            artReady = true
            fallbackState = state
            statePackage = pkg
            fallbackTitle = title
            fallbackSubtitle = subtitle2
        }
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is. Any other drawable is drawn onto a new ARGB
     * bitmap at its intrinsic size, with 1 used for a size that is not positive, so a drawable
     * reporting -1 by -1 becomes 1 by 1. Returns null for a null icon, a null drawable or any
     * exception.
     */
    fun loadIconBitmap(context: Context?, icon: Icon?): Bitmap? {
        if (icon != null) {
            try {
                val drawable = icon.loadDrawable(context)
                if (drawable != null) {
                    if (drawable is BitmapDrawable) {
                        return drawable.bitmap
                    }
                    val bitmap = Bitmap.createBitmap(if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1, if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                    return bitmap
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }
    
    suspend fun findActiveSession(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val sessions = mediaSessionManager.getActiveSessions(notificationListenerComponent)
                if (sessions != null && sessions.isNotEmpty()) {
                    // Searches from the end of the list, so of several playing sessions the last
                    // one in list order wins. If none is playing, null is passed on and the
                    // current controller is cleared.
                    val controller = sessions.asReversed().firstOrNull { c -> 
                        c.playbackState?.state == PlaybackState.STATE_PLAYING 
                    }
                    
                    // registerCallback without a handler attaches to the calling thread's looper,
                    // which IO pool threads lack, so the switch happens on the main thread.
                    withContext(Dispatchers.Main) {
                        setController(controller)
                    }
                    return@withContext controller != null
                }
                // An empty session list returns false and leaves the current controller unchanged.
                false
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * Tries sources in order: metadata album art, the notification's large icon, art extracted
     * from the notification's custom views, and finally the cached albumArt. Every non-null return
     * resets artReady to false. Exceptions give null.
     */
    fun fetchAlbumArt(): Bitmap? {
        try {
            if (mediaController != null) {
                val metadata = mediaController?.metadata
                val bitmap = metadata?.getBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART)
                
                val newPkg = mediaController?.packageName
                
                largeIcon = lastNotification?.getLargeIcon()
                
                // Notification artwork is only usable when it belongs to the current player
                if ((artPackage == null || artPackage == newPkg) && (notificationPackage == null || notificationPackage == newPkg)) {
                    artPackage = newPkg
                } else {
                    largeIcon = null
                    albumArt = null
                    artPackage = newPkg
                }
                
                if (bitmap != null) {
                    albumArt = bitmap
                    artReady = false
                    return bitmap
                }
                
                if (largeIcon != null) {
                    val iconBitmap = loadIconBitmap(MyAccesibilityService.serviceContext(), largeIcon)
                    albumArt = iconBitmap
                    artReady = false
                    return iconBitmap
                }
                
                if (lastNotification?.contentView != null || lastNotification?.bigContentView != null) {
                    // Without a notificationPackage this stores and returns null, which also
                    // clears the cached art.
                    val featureData = if (notificationPackage != null) FloatingNotifService.extractNotificationBitmap(lastNotification, context, notificationPackage!!) else null
                    albumArt = featureData
                    artReady = false
                    return featureData
                }
                
                val currentMediaId = metadata?.getString(android.media.MediaMetadata.METADATA_KEY_MEDIA_ID)
                val currentTitle = metadata?.getString(android.media.MediaMetadata.METADATA_KEY_TITLE)
                
                // A new track ID or title means the cached art belongs to the previous item and
                // must not reach the final return.
                if (currentMediaId != null && currentMediaId != mediaId) {
                    albumArt = null
                    mediaId = currentMediaId
                }
                if (currentTitle != null && currentTitle != mediaTitle) {
                    albumArt = null
                    mediaTitle = currentTitle
                }
            }
            
            val currentPackage = mediaController?.packageName
            // With no controller, both packages can be null, and cached art is then still
            // returned.
            if (albumArt != null && sessionPackage == currentPackage) {
                artReady = false
                return albumArt
            }
            
            return null
            
        } catch (e: Exception) {
            return null
        }
    }
    
    /**
     * Position as of the state's last update; 0 with no controller or on error.
     */
    fun getPosition(): Long {
        return try {
            mediaController?.playbackState?.position ?: 0L
        } catch (e: Exception) {
            0L
        }
    }
    
    fun getNowPlayingInfo(): String {
        if (mediaController == null) return ""
        
        return try {
            val albumTitle = mediaController?.metadata?.getString("android.media.metadata.ALBUM")
            val artist = mediaController?.metadata?.getString("android.media.metadata.ARTIST")
            
            // Joins the parts with " - ", e.g. "Album - Artist"; if one part is missing, only the
            // other is returned.
            when {
                albumTitle != null && artist != null -> "$albumTitle - $artist"
                albumTitle != null -> albumTitle
                artist != null -> artist
                else -> ""
            }
        } catch (e: Exception) {
            ""
        }
    }
    
    fun getPackageName(): String {
        return try {
            mediaController?.packageName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
    
    fun getPlayerState(): Int {
        return try {
            // The fallback applies when the controller has no playback state. For example,
            // controller "x" with statePackage "x" returns fallbackState. Otherwise the result is
            // 0, the value of PlaybackState.STATE_NONE.
            mediaController?.playbackState?.state 
                ?: if (fallbackState != null && statePackage == getPackageName()) fallbackState!! else 0
        } catch (e: Exception) {
            0
        }
    }
    
    fun getDuration(): Long {
        return try {
            // MediaMetadata.getLong gives 0 when the duration key is absent.
            mediaController?.metadata?.getLong(android.media.MediaMetadata.METADATA_KEY_DURATION) ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }
    
    fun getTitle(): String {
        return try {
            val metadata = mediaController?.metadata
            // Falls through TITLE, DISPLAY_TITLE, ARTIST and then fallbackTitle, treating empty
            // strings as missing.
            var title = metadata?.getString(android.media.MediaMetadata.METADATA_KEY_TITLE)
            
            if (title.isNullOrEmpty()) {
                title = metadata?.getString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_TITLE)
            }
            
            if (title.isNullOrEmpty()) {
                title = metadata?.getString(android.media.MediaMetadata.METADATA_KEY_ARTIST)
            }
            
            if (title.isNullOrEmpty()) {
                title = fallbackTitle?.takeIf { it.isNotEmpty() }
            }
            
            title ?: ""
        } catch (e: Exception) {
            fallbackTitle?.takeIf { it.isNotEmpty() } ?: ""
        }
    }
    
    fun skipNext() {

            // Same down/up press pattern as play, for the next-track key.
            audioManager?.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT))
            audioManager?.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT))
    }
    
    fun pause() {

            // Same down/up press pattern, for the pause key.
            audioManager?.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
            audioManager?.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE))

    }
    
    /**
     * A nested class rather than an inner one, so it holds no reference to the controller. Any
     * non-null state starts an art refresh, and failures of that refresh are ignored.
     */
    class PlaybackCallback : MediaController.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackState?) {
            super.onPlaybackStateChanged(state)
            if (state != null) {
                try {
                    MediaArtUpdater.startArtRefresh()
                } catch (e: Exception) {
                }
            }
        }
    }
}

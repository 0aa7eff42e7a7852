/*
 * Shows the pause image on the close button only when isPlaying is true and the session's playback
 * state is STATE_PLAYING; otherwise the play image.
 */
package app.notch2

import android.media.session.PlaybackState
import com.zentenix.notchscreenviex.R

class PlayPauseIconUpdater(
    private val isPlaying: Boolean
) {
    fun run() {
        val icon = if (isPlaying &&
            MediaArtUpdater.musicSession?.controller?.playbackState?.state == PlaybackState.STATE_PLAYING
        ) R.drawable.img_pause_music else R.drawable.img_play_music
        
        NotchLayoutHolder.getInstance().getCloseButtonIcon()?.setImageResource(icon)
    }
}

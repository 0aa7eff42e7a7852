/*
 * Reads the speakerphone state, stores it in the controller, and sets the matching on or off
 * speaker icon, using light variants for a black tint. It then restarts the auto-hide countdown.
 */
package app.notch2

import com.zentenix.notchscreenviex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun speakerIconUpdate(tintColor: Int) {
    // The audio manager is queried on the IO dispatcher, and a missing manager counts as speaker
    // off.
    val speakerOn = withContext(Dispatchers.IO) {
        CallOverlayController.getAudioManager()?.isSpeakerphoneOn == true
    }
    CallOverlayController.setSpeakerOn(speakerOn)

    // -16777216 == Color.BLACK
    if (CallOverlayController.isSpeakerOn()) {
        if (tintColor == -16777216) NotchLayoutHolder.getMusicIcon()
            ?.setImageResource(R.drawable.i_speaker_active_light)
        else NotchLayoutHolder.getMusicIcon()?.setImageResource(R.drawable.i_speaker_active)
    } else {
        if (tintColor == -16777216) NotchLayoutHolder.getMusicIcon()
            ?.setImageResource(R.drawable.i_speaker_off_light)
        else NotchLayoutHolder.getMusicIcon()?.setImageResource(R.drawable.ic_speaker_off)
    }

    // Removing the runnable before reposting it restarts the one-second auto-hide timer instead of
    // queueing a second run.
    CallOverlayController.getAutoHideRunnable()?.let {
        CallOverlayController.getAutoHideHandler()?.removeCallbacks(it)
        CallOverlayController.getAutoHideHandler()?.postDelayed(it, 1000)
    }
}

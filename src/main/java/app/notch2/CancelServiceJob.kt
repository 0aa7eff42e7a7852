/*
 * Stops the voice recording and cancels its pending job, then hides the battery view and redraws
 * the voice record view when the content layout is showing.
 */
package app.notch2

import android.view.View
import app.notch.VoiceRecordingDetector
import com.zentenix.notchscreenviex.service.FloatingNotifService

suspend fun cancelServiceJob() {
    // Views are clicked only if the floating service runs and a stop button was found; otherwise
    // the stop action intent is run.
    if ((FloatingNotifService.getInstance() != null) && VoiceRecordingDetector.hasStopButton) {
        VoiceRecordingDetector.clickClickableViews()
        VoiceRecordingDetector.pendingJob?.cancel()
    } else {
        VoiceRecordingDetector.pendingJob?.cancel()
        NotchLayoutHolder.runActionIntent(action = VoiceRecordingDetector.stopAction)
    }
    IslandAnimator.hideBatteryView()
    if (NotchLayoutHolder.contentRelativeLayout?.visibility == View.VISIBLE) {
        CallSessionManager.showVoiceRecord()
    }
}

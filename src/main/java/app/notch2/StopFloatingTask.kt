/*
 * Hides the island content, then either stops an active screen recording or sends a stop action to
 * the notch.
 */
package app.notch2

import android.view.View
import app.notch.ScreenRecordNotifHandler
import com.zentenix.notchscreenviex.service.FloatingNotifService

private suspend fun stopFloatingTask() {
    IslandAnimator.hideContentView()
    // The recording view is shown only while the bottom layout is visible.
    if (NotchLayoutHolder.bottomRelativeLayout?.getVisibility() == View.VISIBLE) {
        CallSessionManager.showScreenRecording()
    }
    // Recording is stopped only when the floating service is running and a recording is active;
    // otherwise the notch gets "stop".
    if ((FloatingNotifService.getInstance() != null) && ScreenRecordNotifHandler.recording) {
        ScreenRecordNotifHandler.clickStopButtons()
    } else {
        NotchLayoutHolder.handleNotifAction2("stop")
    }
}

package app.notch2

import android.view.View
import app.notch.GoogleBannerManager
import com.zentenix.notchscreenviex.service.FloatingNotifService

suspend fun cancelServiceJob() {
    // With the service running and a stop button present, the banner's views are clicked;
    // otherwise the stop action intent is sent.
    if (FloatingNotifService.isRunning() && GoogleBannerManager.hasStopButton()) {
        GoogleBannerManager.clickClickableViews()
        GoogleBannerManager.pendingJob?.cancel()
    } else {
        GoogleBannerManager.pendingJob?.cancel()
        NotchLayoutHolder.runActionIntent(action = GoogleBannerManager.stopAction)
    }
    IslandController2.hideBatteryView()
    // Voice record view is restored only while the content layout is visible.
    if (NotchLayoutHolder.contentRelativeLayout?.visibility == View.VISIBLE) {
        CallSessionManager.showVoiceRecord()
    }
}

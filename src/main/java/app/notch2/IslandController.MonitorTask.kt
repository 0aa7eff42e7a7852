package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService

    internal class MonitorTask {
        suspend fun execute() {
            IslandAnimator.instance.hideMediaView()
            IslandPrefs.setIslandShown(true)
            // A disabled island hides the image; otherwise it is shown only while active work is
            // nonzero, else left unchanged.
            if (!IslandPrefs.isIslandEnabled()) {
                IslandAnimator.instance.hideImage()
            } else if (MyAccesibilityService.HourlyWorkCoroutine.activeCount() != 0) {
                IslandAnimator.instance.showImageView()
            }
        }
    }

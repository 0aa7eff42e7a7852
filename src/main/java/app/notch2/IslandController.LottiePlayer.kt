package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

    internal class LottiePlayer {
        /**
         * Returns the post result, or null when the animation view is absent.
         */
        suspend fun execute(): Boolean? {
            return NotchLayoutHolder.callRunAnimation?.post {
                playAnimation()
            }
        }

        private fun playAnimation() {
            val service = MyAccesibilityService.HourlyWorkCoroutine.getServiceContext()
            // Rotation starts before the animation plays, and only when the preference allows it.
            if (NotchPreferences.getShouldRotateDisplay(service)) {
                DisplayTimer.startMainRotation()
            }
            NotchLayoutHolder.callRunAnimation?.w()
            IslandController.instance.dismissed = true
        }
    }

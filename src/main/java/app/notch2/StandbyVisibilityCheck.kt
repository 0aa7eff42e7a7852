package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.AppSettings

internal object StandbyVisibilityCheck {
    /**
     * True when auto-hide-when-unused or auto small-notch expand is on; used to gate the standby
     * animation.
     */
    internal operator fun invoke(): Boolean {
        val companion = AppSettings.Companion
        val service = MyAccesibilityService.Companion
        return companion.isAutoHideAtUnusedEnabled(service.getContext()) || companion.isAutoSmallNotchExpand(service.getContext())
    }
}

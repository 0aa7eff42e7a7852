package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.AppSettings

internal object ScreenStateCheck {
    /**
     * True only when auto small-notch expand is enabled; auto-hide is not consulted.
     */
    internal operator fun invoke(): Boolean {
        return AppSettings.Companion.isAutoSmallNotchExpand(MyAccesibilityService.Companion.getContext())
    }
}

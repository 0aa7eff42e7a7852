package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.AppSettings

internal object ShowStateCheck {
    /**
     * True only when auto-hide-when-unused is on; the small-notch expand setting is ignored here.
     */
    internal operator fun invoke(): Boolean {
        val companion = AppSettings.Companion
        return companion.isAutoHideAtUnusedEnabled(MyAccesibilityService.Companion.getContext())
    }
}

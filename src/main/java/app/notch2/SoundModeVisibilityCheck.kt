/*
 * Returns true if auto-hide when unused or auto small-notch expand is enabled, as read through the
 * accessibility service's context; a single true preference suffices.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal object SoundModeVisibilityCheck {
    internal operator fun invoke(): Boolean {
        val companion = NotchPreferences.Companion
        val service = MyAccesibilityService.Companion
        return companion.isAutoHideAtUnused(service.getContext()) || companion.isAutoSmallNotchExpand(service.getContext())
    }
}

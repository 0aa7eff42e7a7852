/*
 * Gives true once either the auto-hide-when-unused or the auto small-notch expand preference is
 * enabled, both read with the accessibility service's context.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal object StandbyVisibilityCheck {
    internal operator fun invoke(): Boolean {
        val companion = NotchPreferences.Companion
        val service = MyAccesibilityService.Companion
        return companion.isAutoHideAtUnused(service.getContext()) || companion.isAutoSmallNotchExpand(service.getContext())
    }
}

/*
 * Reports true when either the auto-hide-when-unused preference or the auto small-notch expand
 * preference is on, reading both with the accessibility service's context.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal object ActiveStateCheck {
    internal operator fun invoke(): Boolean {
        val companion = NotchPreferences.Companion
        val service = MyAccesibilityService.Companion
        return companion.isAutoHideAtUnused(service.getContext()) || companion.isAutoSmallNotchExpand(service.getContext())
    }
}

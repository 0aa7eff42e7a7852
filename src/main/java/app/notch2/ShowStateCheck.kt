/*
 * Reports whether the auto-hide-when-unused preference is on, reading it through the context
 * supplied by the accessibility service companion.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal object ShowStateCheck {
    internal operator fun invoke(): Boolean {
        val companion = NotchPreferences.Companion
        return companion.isAutoHideAtUnused(MyAccesibilityService.Companion.getContext())
    }
}

/*
 * Reports whether the auto small-notch expand preference is on, reading it with the context held
 * by the accessibility service companion.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal object ScreenStateCheck {
    internal operator fun invoke(): Boolean {
        return NotchPreferences.Companion.isAutoSmallNotchExpand(MyAccesibilityService.Companion.getContext())
    }
}

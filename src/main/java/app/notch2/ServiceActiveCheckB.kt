/*
 * True if isAutoSmallNotchExpand or isAutoHideAtUnused holds, reading isAutoHideAtUnused only when
 * the first is false.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

inline fun serviceActiveCheckB() =
    NotchPreferences.isAutoSmallNotchExpand(MyAccesibilityService.context) || NotchPreferences.isAutoHideAtUnused(MyAccesibilityService.context)

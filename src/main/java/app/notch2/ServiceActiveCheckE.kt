/*
 * Run by telyCallAnimation on Dispatchers.IO; true when isAutoHideAtUnused or
 * isAutoSmallNotchExpand is set.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

inline fun serviceActiveCheckE() =
    NotchPreferences.isAutoHideAtUnused(MyAccesibilityService.context) || NotchPreferences.isAutoSmallNotchExpand(MyAccesibilityService.context)

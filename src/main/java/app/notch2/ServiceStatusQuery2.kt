/*
 * Reports NotchPreferences.isAutoHideAtUnused, evaluated with the context stored in
 * MyAccesibilityService's shared serviceState.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

fun serviceStatusQuery2(): Boolean {
        val ctx = MyAccesibilityService.serviceState.context
        return NotchPreferences.isAutoHideAtUnused(ctx)
    }

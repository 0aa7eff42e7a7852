/*
 * Fetches weather through WeatherIslandManager, unless one of two earlier checks returns first.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun permissionGateTask() {
    // When the auto-hide-at-unused preference is set, nothing runs.
    if (NotchPreferences.isAutoHideAtUnused(MyAccesibilityService.holder.context())) return
    // A negative animState stops here, while zero or above reaches the fetch.
    if (NotchController.animState < 0) return
    WeatherIslandManager.fetchWeather(MyAccesibilityService.holder.context())
}

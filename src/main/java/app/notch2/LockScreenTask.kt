/*
 * Waits, sends a global action through the accessibility service instance, then waits again before
 * refreshing island state.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.delay

private suspend fun lockScreenTask() {
    delay(400)
    try {
        // Skipped when there is no instance; an exception here is ignored, so the refresh still
        // runs.
        MyAccesibilityService.HourlyWorkCoroutine.getInstance()?.performGlobalAction(8)
    } catch (e: Exception) {}
    delay(1500)
    IslandPrefs.refreshIslandState()
}

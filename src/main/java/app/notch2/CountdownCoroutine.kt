/*
 * Counts upward from the seconds held in a shared IntRef. Each second it writes the count as
 * HH:MM:SS to both stopwatch TextViews on the main dispatcher, then increments it, until the scope
 * is cancelled.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.countdownCoroutine(remainingTime: Ref.IntRef) {
    while (isActive) {
        // For example, 3725 seconds gives 01:02:05.
        val h = remainingTime.element / 3600
        val m = (remainingTime.element % 3600) / 60
        val s = remainingTime.element % 60
        val text = String.format("%02d:%02d:%02d", h, m, s)
        withContext(Dispatchers.Main) {
            NotchLayoutHolder.stopWatchText?.text = text
            MyAccesibilityService.stopWatchText?.text = text
        }
        delay(1000)
        // The increment comes after the delay, so the starting value is shown first.
        remainingTime.element++
    }
}

/*
 * Every second until the scope is cancelled, computes the time since startedAt and shows it as
 * H:MM:SS on closeIcon through formatTimer on the main thread. startedAt must come from
 * SystemClock.elapsedRealtime, the same clock used here.
 */
package app.notch2

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.elapsedTimerCoroutine(startedAt: Long) {
    while (isActive) {
        val elapsed = SystemClock.elapsedRealtime() - startedAt
        // For example, 3,725,000 ms gives 1:02:05. Hours are neither padded nor capped.
        val h = elapsed / 3600000
        val m = (elapsed / 60000) % 60
        val s = (elapsed / 1000) % 60
        val timeText = String.format("%d:%02d:%02d", h, m, s)

        withContext(Dispatchers.Main) {
            NotchLayoutHolder.closeIcon?.text = NotificationHelper.formatTimer(timeText)
        }
        delay(1000)
    }
}

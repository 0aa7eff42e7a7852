/*
 * Endless coroutine loop that counts seconds in the controller's wave state and shows the
 * formatted time in four notch text views once a second.
 */
package app.notch2

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.delay

suspend fun timerTextUpdater() {
    while (true) {
        CallOverlayController.setWaveState(CallOverlayController.getWaveState() + 1)
        // Wave state holds whole seconds, so a value of 90 is formatted as 90000 ms.
        val text = NotificationTimer.formatDuration(CallOverlayController.getWaveState() * 1000L)
        // View updates go to the main looper. The loop ends only when its coroutine is cancelled.
        Handler(Looper.getMainLooper()).post {
            NotchLayoutHolder.getDownloadUploadExtraView()?.setText(text)
            NotchLayoutHolder.getNotchSubtitleText()?.setText(text)
            NotchLayoutHolder.getCallTimeText()?.setText(text)
            NotchLayoutHolder.getBigAppIcon()?.setText(text)
        }
        delay(1000)
    }
}

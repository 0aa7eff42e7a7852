/*
 * Once-per-second runnable that shows the call's elapsed time in three notch text views. It then
 * reposts itself through the controller's timer handler, and stops once that handler is null.
 */
package app.notch2

import android.os.SystemClock

class ElapsedTimeTicker() : Runnable {
    private fun repost(ticker: ElapsedTimeTicker) {
        ticker.run()
    }

    override fun run() {
        try {
            // The text comes from the monotonic clock minus the pending time, not from the
            // per-tick counter, so late ticks still show the right time.
            val time = SystemClock.elapsedRealtime() - CallOverlayController.getPendingTime()
            CallOverlayController.setElapsedTime(CallOverlayController.getElapsedTime() + 1)
            val NotifTimer = NotificationTimer.formatDuration(time)

            NotchLayoutHolder.getNotchSubtitleText()?.setText(NotifTimer)
            NotchLayoutHolder.getCallTimeText()?.setText(NotifTimer)
            // The answered VoIP call's panel (notch_call) shows it too.
            NotchLayoutHolder.getDownloadUploadExtraView()?.setText(NotifTimer)

            CallOverlayController.setCallDuration(CallOverlayController.getElapsedTime())

        }  catch (e: Exception) {

        }
        // The repost sits outside the try, so an update that throws still schedules the next tick.
        CallOverlayController.getTimerHandler()
            ?.postDelayed(Runnable { repost(this@ElapsedTimeTicker) }, 1000L)
    }
}

/*
 * Polls a notification until a call timer appears in its text, then shows the call overlay.
 * schedule cancels any previous ticker, creates the main-looper Handler on first use and posts a
 * CountdownTicker. pendingRunnable marks the one live ticker, and both cancel and each ticker's
 * own check go through it. A ticker re-posts itself every second while the timer reads 00:00, and
 * stops once a non-zero time is found or no time at all. formatDuration renders elapsed
 * milliseconds as m:ss or h:mm:ss.
 */
package app.notch2

import android.app.Notification
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.callstate.NotchCallHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.TimeUnit

object NotificationTimer {

    private var handler: Handler? = null
    private var pendingRunnable: Runnable? = null

    fun formatDuration(millis: Long?): String {
        if (millis == null) return "0:00"
        return try {
            // Hours, minutes within the hour and seconds within the minute are derived separately.
            // For example, 3,725,000 ms gives 1 h, 2 min, 5 s and prints 1:02:05. 65,000 ms prints
            // 1:05, because minutes are zero-padded only when hours are present or minutes reach
            // 10.
            val elapsedHours = TimeUnit.MILLISECONDS.toHours(millis)
            val elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(elapsedHours)
            val elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            val minutesLabel = if (elapsedMinutes < 10L && elapsedHours == 0L) "$elapsedMinutes" else String.format(Locale.ENGLISH, "%02d", elapsedMinutes)
            val secondsLabel = String.format(Locale.ENGLISH, "%02d", elapsedSeconds)
            if (elapsedHours > 0) "$elapsedHours:$minutesLabel:$secondsLabel" else "$minutesLabel:$secondsLabel"
        } catch (_: Exception) {
            "0:00"
        }
    }

    fun schedule(notification: Notification, context: Context) {
        // Cancelling first ensures that only the newest ticker can pass the identity check in run.
        cancel()
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        val ticker = CountdownTicker(context, notification)
        pendingRunnable = ticker
        handler?.post(ticker)
    }

    fun cancel() {
        pendingRunnable?.let { handler?.removeCallbacks(it) }
        pendingRunnable = null
    }

    class CountdownTicker(
        private val context: Context,
        private val notification: Notification
    ) : Runnable {
        override fun run() {
            // The texts are read on the IO threads, so the rest runs once they are back; a ticker
            // that was cancelled or replaced meanwhile does nothing.
            CoroutineScope(Dispatchers.Main).launch {
                val remoteTexts = NotificationFilter.collectRemoteTexts(notification, context)
                if (pendingRunnable !== this@CountdownTicker) return@launch

                // A text counts only if, once trimmed, it is exactly two digits, a colon and two
                // digits, so 1:05 or 1:02:05 are ignored.
                val timePattern = Regex("\\d{2}:\\d{2}")
                val duration = remoteTexts.firstOrNull { candidate ->
                    timePattern.matches(candidate.trim())
                }

                if (duration != null) {
                    if (duration != "00:00") {
                        // Polling stops before the guards run. A running call overlay, a bound
                        // service, non-zero top visibility together with a non-zero state code, or
                        // a hold request therefore ends polling without showing anything.
                        NotificationTimer.cancel()
                        if (CallOverlayController.isActive() || NotificationFilter.serviceBound) return@launch
                        if (NotchLayoutHolder.getTopVisibility() != 0 && NotchLayoutHolder.getNotifStateCode() != 0) return@launch
                        if (CallOverlayController.isHoldRequested()) return@launch
                        NotchCallHandler.showOverlay(context)
                    } else {
                        // Re-posting the same instance keeps pendingRunnable pointing at it, so
                        // the identity check still passes a second later.
                        handler?.postDelayed(this@CountdownTicker, 1000L)
                    }
                } else {
                    // If no text matches the pattern, polling ends.
                    NotificationTimer.cancel()
                }
            }
        }
    }
}

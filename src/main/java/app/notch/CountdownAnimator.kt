/*
 * Drives a countdown as a Runnable that reposts itself on handler about every 16 ms until
 * durationMs of uptime has passed since startTime. Each tick sets the ring from the remaining
 * fraction and pops in a new count only when it differs from lastValue, which carries the shown
 * number between ticks. The caller posts the first run. At the end it hides and clears both views,
 * switches progress off and suppression on in ScreenRecordNotifHandler, then calls onFinish.
 */
package app.notch

import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.zentenix.notchscreenview.customviews.CircularProgressView
import kotlin.jvm.internal.Ref

class CountdownAnimator(
    private val startTime: Long,
    private val durationMs: Long,
    private val progressView: CircularProgressView,
    private val intervalMs: Long,
    private val maxCount: Int,
    private val lastValue: Ref.IntRef,
    private val countText: TextView,
    private val handler: Handler,
    private val onFinish: (() -> Unit)?
) : Runnable {

    override fun run() {
        val currentTime = SystemClock.uptimeMillis()
        val elapsed = currentTime - startTime
        val progress = (elapsed.toFloat() / durationMs).coerceAtMost(1f)

        // Update outer progress ring
        progressView.setProgress(((1f - progress) * 100).toInt())

        // Calculate countdown number, clamped to 1..maxCount
        val remaining = ((durationMs - elapsed).toFloat() / intervalMs).toInt() + 1
        // With durationMs 3000 and intervalMs 1000, elapsed 500 gives 2.5, truncated to 2, plus 1
        // is 3. Once time has run out the value can drop to 0, so it is clamped to 1.
        val countdown = remaining.coerceIn(1, maxCount)

        // Update only when changed
        if (countdown != lastValue.element) {
            lastValue.element = countdown
            countText.text = countdown.toString()
            countText.alpha = 0f
            countText.scaleX = 0.5f
            countText.scaleY = 0.5f
            countText.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }

        if (progress < 1f) {
            // ~60 fps
            handler.postDelayed(this, 16L)
        } else {
            countText.visibility = View.GONE
            progressView.visibility = View.GONE
            countText.text = null

            countText.animate().cancel()
            progressView.setProgress(0)
            ScreenRecordNotifHandler.setProgressActive(false)
            ScreenRecordNotifHandler.setSuppressed(true)

            onFinish?.invoke()
        }
    }
}

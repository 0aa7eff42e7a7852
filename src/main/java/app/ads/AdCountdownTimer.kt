package app.ads

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A countdown on the main thread, like android.os.CountDownTimer: after start, onTick comes at
 * once and then every interval with the time left, and onFinish when the time runs out.
 * It can also be paused and resumed (the remaining time is kept), and reset to its full length,
 * which the ad flows do after cancel so that no tick or onFinish of an old countdown arrives.
 * With runAtStart false, start arms the countdown paused, and it runs from the first resume.
 */
abstract class AdCountdownTimer @JvmOverloads constructor(
    private val millisInFuture: Long,
    private val countDownInterval: Long,
    private val runAtStart: Boolean = true
) {

    private enum class State { IDLE, RUNNING, PAUSED, STOPPED }

    private val handler = Handler(Looper.getMainLooper())
    private var state = State.IDLE
    private var stopTimeInFuture = 0L
    private var millisLeft = millisInFuture

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    private val tick: Runnable = object : Runnable {
        override fun run() {
            synchronized(this@AdCountdownTimer) {
                if (state != State.RUNNING) return
                val left = stopTimeInFuture - SystemClock.elapsedRealtime()
                if (left <= 0) {
                    state = State.STOPPED
                    millisLeft = 0
                    onFinish()
                    return
                }
                val tickStart = SystemClock.elapsedRealtime()
                onTick(left)
                // onTick may have cancelled, paused or reset the countdown.
                if (state != State.RUNNING) return
                val tickDuration = SystemClock.elapsedRealtime() - tickStart
                var delay: Long
                if (left < countDownInterval) {
                    // The last stretch is shorter than one interval: wait only until the end.
                    delay = left - tickDuration
                    if (delay < 0) delay = 0
                } else {
                    // A tick that took longer than the interval skips to the next interval.
                    delay = countDownInterval - tickDuration
                    while (delay < 0) delay += countDownInterval
                }
                handler.postDelayed(this, delay)
            }
        }
    }

    /** Starts over from the full length; a countdown already running is restarted. */
    @Synchronized
    fun start(): AdCountdownTimer {
        handler.removeCallbacks(tick)
        millisLeft = millisInFuture
        if (millisInFuture <= 0) {
            state = State.STOPPED
            onFinish()
            return this
        }
        state = State.PAUSED
        if (runAtStart) resume()
        return this
    }

    /** Stops the countdown; no further onTick or onFinish is delivered. */
    @Synchronized
    fun cancel() {
        handler.removeCallbacks(tick)
        if (state == State.RUNNING) millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime()
        state = State.STOPPED
    }

    /** Keeps the remaining time; resume continues from there. */
    @Synchronized
    fun pause() {
        if (state != State.RUNNING) return
        handler.removeCallbacks(tick)
        millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime()
        state = State.PAUSED
    }

    /** Continues a paused countdown; it does nothing to one that was cancelled, finished or reset. */
    @Synchronized
    fun resume() {
        if (state != State.PAUSED) return
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisLeft
        state = State.RUNNING
        handler.post(tick)
    }

    /** Stops the countdown and sets it back to its full length, as before the first start. */
    @Synchronized
    fun reset() {
        handler.removeCallbacks(tick)
        millisLeft = millisInFuture
        state = State.IDLE
    }
}

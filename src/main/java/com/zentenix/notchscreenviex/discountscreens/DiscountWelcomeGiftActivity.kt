package com.zentenix.notchscreenviex.discountscreens

import android.os.SystemClock
import com.zentenix.notchscreenview.discountscreens.BaseDiscountActivity
import com.zentenix.notchscreenviex.R

/**
 * Welcome gift deal screen: looping claim-button animation and a live hours, minutes and seconds
 * countdown to two days after opening.
 */
class DiscountWelcomeGiftActivity : BaseDiscountActivity() {

    // Deal end time in epoch milliseconds
    private val endTime = System.currentTimeMillis() + (2 * 24 * 60 * 60 * 1000L)

    override fun setupContentView() {
        setContentView(R.layout.activity_discount_welcome_gift)
    }

    override fun setupContent() {
        // A failure while wiring the screen leaves it partly filled rather than crashing.
        try {
            startInfiniteAnimation()
            handlerRef?.post(CountdownTicker(endTime, this))
        } catch (exception: Exception) {

        }
    }

    class CountdownTicker(
        private val endTime: Long,
        private val activity: DiscountWelcomeGiftActivity
    ) : Runnable {
        override fun run() {
            val remaining = endTime - System.currentTimeMillis()

            // At or past the end, shows all zeros and stops rescheduling.
            if (remaining <= 0) {
                activity.animateDigits(0, activity.hoursTensView, activity.hoursUnitsView)
                activity.animateDigits(0, activity.minutesTensView, activity.minutesUnitsView)
                activity.animateDigits(0, activity.secondsTensView, activity.secondsUnitsView)
                return
            }

            val totalSeconds = remaining / 1000
            activity.animateDigits((totalSeconds / 3600).toInt(), activity.hoursTensView, activity.hoursUnitsView)
            activity.animateDigits(((totalSeconds % 3600) / 60).toInt(), activity.minutesTensView, activity.minutesUnitsView)
            activity.animateDigits((totalSeconds % 60).toInt(), activity.secondsTensView, activity.secondsUnitsView)

            // Schedule next update at the start of next second
            activity.handlerRef?.postDelayed(this, 1000 - (SystemClock.elapsedRealtime() % 1000))
        }
    }
}

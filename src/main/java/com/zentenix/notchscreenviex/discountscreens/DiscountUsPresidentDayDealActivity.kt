package com.zentenix.notchscreenviex.discountscreens

import android.os.SystemClock
import com.zentenix.notchscreenview.discountscreens.BaseDiscountActivity
import com.zentenix.notchscreenviex.R

/**
 * US Presidents' Day deal screen: looping claim-button animation and a live hours, minutes and seconds
 * countdown to two days after opening.
 */
class DiscountUsPresidentDayDealActivity : BaseDiscountActivity() {

    // Deal end time in epoch milliseconds
    private val endTime = System.currentTimeMillis() + (2 * 24 * 60 * 60 * 1000L)

    override fun setupContentView() {
        setContentView(R.layout.activity_discount_us_president_day_deal)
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
        private val activity: DiscountUsPresidentDayDealActivity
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

package com.zentenix.notchscreenviex.discountscreens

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
            handlerRef?.post(DealCountdownTicker(endTime, this))
        } catch (exception: Exception) {

        }
    }
}

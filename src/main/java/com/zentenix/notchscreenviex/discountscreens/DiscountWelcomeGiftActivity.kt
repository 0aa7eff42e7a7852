package com.zentenix.notchscreenviex.discountscreens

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
            handlerRef?.post(DealCountdownTicker(endTime, this))
        } catch (exception: Exception) {

        }
    }
}

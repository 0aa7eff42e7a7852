/*
 * Displays the Valentine's Day deal screen. The tag, title and subtitle come from intent extras,
 * with fallback texts, and the looping animation begins. A CountdownTicker on handlerRef refreshes
 * hours, minutes and seconds through animateDigits until endTime, rescheduling itself between
 * ticks. CharSlideListener slides a replacement character up into its TextView.
 */
package com.zentenix.notchscreenview.discountscreens

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.SystemClock
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.zentenix.notchscreenview.R

/**
 * endTime is set at construction to two days ahead, 172,800,000 ms, so a new instance of the
 * activity begins a fresh countdown.
 */
class DiscountValentineDayDealActivity : BaseDiscountActivity() {

    // Deal end time in epoch milliseconds
    private val endTime = System.currentTimeMillis() + (2 * 24 * 60 * 60 * 1_000L)

    override fun setupContentView() {
        setContentView(R.layout.valentine_day_dealscreen)
    }

    override fun setupContent() {
        try {
            val slideShow = findViewById<ViewFlipper>(R.id.valentineImageSlider)
            slideShow?.setViewPager(SampleSlideFragment(R.drawable.bg_valentine_day_carousel));

            findViewById<TextView>(R.id.valentineDealsTag)?.text = intent.getStringExtra(EXTRA_CATEGORY_TEXT) ?: "Dining"
            findViewById<TextView>(R.id.valentineDealsTitle)?.text = intent.getStringExtra(EXTRA_TITLE_TEXT) ?: "Flat off Valentine Day Deal"
            findViewById<TextView>(R.id.valentineDealsSubtitle)?.text = intent.getStringExtra(EXTRA_SUBTITLE_TEXT) ?: "On spends above Rs. 600//-"

            startInfiniteAnimation()

            // Start countdown timer
            val ticker = CountdownTicker(endTime, this)
            // The first tick is posted at once, and from then on the ticker reposts itself.
            handlerRef?.post(ticker)
        } catch (exception: Exception) {

        }
    }

    class CountdownTicker(
        private val endTime: Long,
        private val activity: DiscountValentineDayDealActivity
    ) : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            val remaining = endTime - now

            // Once the deadline is reached all six digit views are given 0, and returning without
            // postDelayed ends the cycle.
            if (remaining <= 0) {
                // Timer ended
                activity.animateDigits(0, activity.hoursTensView, activity.hoursUnitsView)
                activity.animateDigits(0, activity.minutesTensView, activity.minutesUnitsView)
                activity.animateDigits(0, activity.secondsTensView, activity.secondsUnitsView)
                return
            }

            // Example: 7,200,000 ms left gives 7,200 s, so hours are 2, minutes (7,200 % 3,600) /
            // 60 = 0 and seconds 0.
            val totalSeconds = remaining / 1_000
            val hours = (totalSeconds / 3600).toInt()
            val minutes = ((totalSeconds % 3600) / 60).toInt()
            val seconds = (totalSeconds % 60).toInt()

            activity.animateDigits(hours, activity.hoursTensView, activity.hoursUnitsView)
            activity.animateDigits(minutes, activity.minutesTensView, activity.minutesUnitsView)
            activity.animateDigits(seconds, activity.secondsTensView, activity.secondsUnitsView)

            // Schedule next update at the start of next second
            val delay = 1_000 - (SystemClock.elapsedRealtime() % 1_000)
            // The wait is 1,000 minus how far elapsedRealtime is into its second. At ...900 that
            // is 100 ms, so ticks stay aligned to whole seconds.
            activity.handlerRef?.postDelayed(this, delay)
        }
    }

    class CharSlideListener(
        private val textView: TextView,
        private val character: Char
    ) : AnimatorListenerAdapter() {

        /**
         * Starts from one view height below, with the new character already set, and animates
         * translationY to 0 in 120 ms while decelerating, so the character slides up into place.
         */
        override fun onAnimationEnd(animation: Animator) {
            textView.translationY = textView.height.toFloat()
            textView.text = character.toString()

            ObjectAnimator.ofFloat(textView, "translationY", textView.height.toFloat(), 0f).apply {
                duration = 120
                interpolator = DecelerateInterpolator()
                start()
            }
        }
    }
}

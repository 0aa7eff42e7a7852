/*
 * Drives the Holi and Dhuleti deal screen. setupContent fills the tag, title and subtitle from
 * intent extras or built-in defaults, starts the looping animation and posts a CountdownTicker on
 * handlerRef. The ticker turns the milliseconds left before endTime into hour, minute and second
 * values for animateDigits and reposts itself until the deadline passes. CharSlideListener
 * animates a single character sliding up into a TextView.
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
 * endTime is captured at construction as now plus 2 × 24 × 60 × 60 × 1,000 = 172,800,000 ms, so a
 * recreated activity computes a new deadline.
 */
class DiscountHoliDhuletiDealActivity: BaseDiscountActivity() {

    // Deal end time in epoch milliseconds
    private val endTime = System.currentTimeMillis() + (2 * 24 * 60 * 60 * 1_000L)

    override fun setupContentView() {
        setContentView(R.layout.holi_dhuleti_dealscreen)
    }

    override fun setupContent() {
        try {
            val slideShow = findViewById<ViewFlipper>(R.id.holidhuletiImageSlider)
            slideShow?.setViewPager(SampleSlideFragment(R.drawable.bg_holi_dhuleti_carousel));

            findViewById<TextView>(R.id.holidhuletiDealsTag)?.text = intent.getStringExtra(EXTRA_CATEGORY_TEXT) ?: "Dining"
            findViewById<TextView>(R.id.holidhuletiDealsTitle)?.text = intent.getStringExtra(EXTRA_TITLE_TEXT) ?: "Flat off Holi & Dhuleti Deal"
            findViewById<TextView>(R.id.holidhuletiDealsSubtitle)?.text = intent.getStringExtra(EXTRA_SUBTITLE_TEXT) ?: "On spends above Rs. 600//-"


            // Start animation loop
            startInfiniteAnimation()

            // Start countdown timer
            val ticker = CountdownTicker(endTime, this)
            // handlerRef is nullable. When it is null the ticker is never posted and no countdown
            // updates happen.
            handlerRef?.post(ticker)
        } catch (exception: Exception) {

        }
    }

    class CountdownTicker(
        private val endTime: Long,
        private val activity: DiscountHoliDhuletiDealActivity
    ) : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            val remaining = endTime - now

            // A remaining value of zero or less zeros all three digit pairs once and returns
            // without rescheduling.
            if (remaining <= 0) {
                // Timer ended
                activity.animateDigits(0, activity.hoursTensView, activity.hoursUnitsView)
                activity.animateDigits(0, activity.minutesTensView, activity.minutesUnitsView)
                activity.animateDigits(0, activity.secondsTensView, activity.secondsUnitsView)
                return
            }

            // Whole seconds are floored. For example, 3,661,999 ms left gives 3,661 s, so hours
            // are 1, minutes 61 / 60 = 1 and seconds 1.
            val totalSeconds = remaining / 1000
            val hours = (totalSeconds / 3600).toInt()
            val minutes = ((totalSeconds % 3600) / 60).toInt()
            val seconds = (totalSeconds % 60).toInt()

            activity.animateDigits(hours, activity.hoursTensView, activity.hoursUnitsView)
            activity.animateDigits(minutes, activity.minutesTensView, activity.minutesUnitsView)
            activity.animateDigits(seconds, activity.secondsTensView, activity.secondsUnitsView)

            // Schedule next update at the start of next second
            val delay = 1_000 - (SystemClock.elapsedRealtime() % 1_000)
            // elapsedRealtime % 1,000 is how far that clock is into its current second. Waiting
            // 1,000 minus it reaches the next boundary; for example, 1,000 − 820 = 180 ms.
            activity.handlerRef?.postDelayed(this, delay)
        }
    }

    class CharSlideListener(private val textView: TextView, private val character: Char) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Runs when the preceding animation ends. The view is moved one height down holding
            // the new character, then slides to translationY 0 over 120 ms, slowing as it arrives.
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

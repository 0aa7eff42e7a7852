/*
 * Runs the St Patrick's Day deal screen. Intent extras, or fixed defaults, fill the tag, title and
 * subtitle; the looping animation starts, and a CountdownTicker posted on handlerRef counts down
 * to endTime. Each tick reads the activity's six digit views and calls animateDigits for hours,
 * minutes and seconds, then schedules the next tick. CharSlideListener finishes a digit change by
 * sliding the new character up.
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
 * endTime is fixed when the instance is created, at 172,800,000 ms (two days) ahead, and is shared
 * with the ticker through its constructor.
 */
class DiscountPatricksDayDealActivity : BaseDiscountActivity(){

    // Deal end time in epoch milliseconds
    private val endTime = System.currentTimeMillis() + (2 * 24 * 60 * 60 * 1_000L)

    override fun setupContentView() {
        setContentView(R.layout.patricks_day_dealscreen)
    }

    override fun setupContent() {
        try {
            val slideShow = findViewById<ViewFlipper>(R.id.patricksImageSlider)
            slideShow?.setViewPager(SampleSlideFragment(R.drawable.bg_patricks_day_carousel));

            findViewById<TextView>(R.id.patricksDealsTag)?.text = intent.getStringExtra(EXTRA_CATEGORY_TEXT) ?: "Dining"
            findViewById<TextView>(R.id.patricksDealsTitle)?.text = intent.getStringExtra(EXTRA_TITLE_TEXT) ?: "Flat off St Patricks Day Deal"
            findViewById<TextView>(R.id.patricksDealsSubtitle)?.text = intent.getStringExtra(EXTRA_SUBTITLE_TEXT) ?: "On spends above Rs. 600//-"

            // Start animation loop
            startInfiniteAnimation()

            // Start countdown timer
            val ticker = CountdownTicker(endTime, this)
            // post queues the first tick to run as soon as the handler gets to it, so the digits
            // are filled without waiting a second.
            handlerRef?.post(ticker)
        } catch (exception: Exception) {

        }
    }

    class CountdownTicker(
        private val endTime: Long,
        private val activity: DiscountPatricksDayDealActivity
    ) : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            // The deadline uses wall-clock time, so changing the device clock shifts what is
            // shown. The tick spacing below follows elapsedRealtime instead.
            val remaining = endTime - now

            if (remaining <= 0) {
                // Timer ended
                activity.animateDigits(0, activity.hoursTensView, activity.hoursUnitsView)
                activity.animateDigits(0, activity.minutesTensView, activity.minutesUnitsView)
                activity.animateDigits(0, activity.secondsTensView, activity.secondsUnitsView)
                return
            }

            // Example: 90,061,000 ms left gives 90,061 s. That is 25 hours, since hours are not
            // capped at 24, then 61 % 60 leaves minutes 1 and seconds 1.
            val totalSeconds = remaining / 1000
            val hours = (totalSeconds / 3600).toInt()
            val minutes = ((totalSeconds % 3600) / 60).toInt()
            val seconds = (totalSeconds % 60).toInt()

            activity.animateDigits(hours, activity.hoursTensView, activity.hoursUnitsView)
            activity.animateDigits(minutes, activity.minutesTensView, activity.minutesUnitsView)
            activity.animateDigits(seconds, activity.secondsTensView, activity.secondsUnitsView)

            // Schedule next update at the start of next second
            val delay = 1_000 - (SystemClock.elapsedRealtime() % 1_000)
            // The delay falls between 1 and 1,000 ms. With elapsedRealtime at ...400 the next tick
            // comes 600 ms later, at the next whole second.
            activity.handlerRef?.postDelayed(this, delay)
        }
    }

    class CharSlideListener(
        private val textView: TextView,
        private val character: Char
    ) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            // Puts the view one height below its resting place with the new character, then eases
            // it back to 0 over 120 ms, so the digit slides up into view.
            textView.translationY = textView.height.toFloat()
            textView.text = character.toString()

            ObjectAnimator.ofFloat(
                textView,
                "translationY",
                textView.height.toFloat(),
                0f
            ).apply {
                duration = 120
                interpolator = DecelerateInterpolator()
                start()
            }
        }
    }
}

/*
 * Presents the Super Sunday deal screen. It fills the tag, title and subtitle from intent extras
 * or default strings, starts the looping animation and posts a self-repeating CountdownTicker on
 * handlerRef. The ticker turns the time left before endTime into hours, minutes and seconds and
 * passes them with the matching tens and units views to animateDigits. CharSlideListener handles
 * the entry of a single new character.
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
 * endTime is computed once per instance, 172,800,000 ms after construction, so every launch shows
 * a full two days.
 */
class DiscountSuperSundayDealActivity : BaseDiscountActivity() {

    // Deal end time in epoch milliseconds
    private val endTime = System.currentTimeMillis() + (2 * 24 * 60 * 60 * 1_000L)

    override fun setupContentView() {
        setContentView(R.layout.super_sunday_dealscreen)
    }

    override fun setupContent() {
        try {
            val slideShow = findViewById<ViewFlipper>(R.id.superSundayImageSlider)
            slideShow?.setViewPager(SampleSlideFragment(R.drawable.bg_super_sunday_carousel));

            findViewById<TextView>(R.id.superSundayDealsTag)?.text = intent.getStringExtra(EXTRA_CATEGORY_TEXT) ?: "Dining"
            findViewById<TextView>(R.id.superSundayDealsTitle)?.text = intent.getStringExtra(EXTRA_TITLE_TEXT) ?: "Flat off Super Sunday Deal"
            findViewById<TextView>(R.id.superSundayDealsSubtitle)?.text = intent.getStringExtra(EXTRA_SUBTITLE_TEXT) ?: "On spends above Rs. 600//-"

            startInfiniteAnimation()

            // If handlerRef is null nothing is posted and the countdown never starts.
            handlerRef?.post(CountdownTicker(endTime,this))
        } catch (exception: Exception) {

        }
    }

    class CharSlideListener(
        private val textView: TextView,
        private val character: Char
    ) : AnimatorListenerAdapter() {
        /**
         * Called after the previous animation ends. It moves the view one height down, sets the
         * character, and animates translationY back to 0 in 120 ms with a decelerating curve.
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

    class CountdownTicker(
        private val endTime: Long,
        private val activity: DiscountSuperSundayDealActivity
    ) : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            val remaining = endTime - now
            // Zero or negative time left sets every pair to 0 and skips the repost, so the loop
            // stops here.
            if (remaining <= 0) {
                activity.animateDigits(0, activity.hoursTensView, activity.hoursUnitsView)
                activity.animateDigits(0, activity.minutesTensView, activity.minutesUnitsView)
                activity.animateDigits(0, activity.secondsTensView, activity.secondsUnitsView)
                return
            }
            // Example: 59,999 ms left floors to 59 s, giving hours 0, minutes 0 and seconds 59.
            val totalSeconds = remaining / 1_000
            val hours = (totalSeconds / 3600).toInt()
            val minutes = ((totalSeconds % 3600) / 60).toInt()
            val seconds = (totalSeconds % 60).toInt()
            activity.animateDigits(hours, activity.hoursTensView, activity.hoursUnitsView)
            activity.animateDigits(minutes, activity.minutesTensView, activity.minutesUnitsView)
            activity.animateDigits(seconds, activity.secondsTensView, activity.secondsUnitsView)
            // The delay is 1 to 1,000 ms. The remainder of elapsedRealtime over 1,000 is
            // subtracted so each repost lands on the next whole second of that clock.
            val delay = 1_000 - (SystemClock.elapsedRealtime() % 1_000)
            activity.handlerRef?.postDelayed(this, delay)
        }
    }
}

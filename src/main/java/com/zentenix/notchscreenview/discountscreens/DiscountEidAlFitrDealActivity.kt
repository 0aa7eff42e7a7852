/*
 * Shows an Eid al-Fitr deal screen whose tag, title and subtitle come from intent extras, with
 * fixed fallbacks. setupContent starts a looping animation and posts a CountdownTicker on
 * handlerRef. The ticker splits the time left before endTime into hours, minutes and seconds and
 * hands each to animateDigits with its tens and units views, then reposts itself about once a
 * second. CharSlideListener slides one new character into a TextView.
 */
package com.zentenix.notchscreenview.discountscreens

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.SystemClock
import android.widget.TextView
import com.zentenix.notchscreenview.R

/**
 * endTime is set when this instance is built, 172,800,000 ms (two days) later, so each new
 * instance of the activity restarts the two-day window.
 */
class DiscountEidAlFitrDealActivity : BaseDiscountActivity() {

    // Deal end time in epoch milliseconds
    private val endTime = System.currentTimeMillis() + (2 * 24 * 60 * 60 * 1000L)

    override fun setupContentView() {
        setContentView(R.layout.eid_al_fitr_dealscreen)
    }

    override fun setupContent() {
        try {
            val slideShow = findViewById<ViewFlipper>(R.id.eidAlFitrImageSlider)
            slideShow?.setViewPager(SampleSlideFragment(R.drawable.bg_eid_al_fitr_carousel));

            findViewById<TextView>(R.id.eidAlFitrDealsTag)?.text = intent.getStringExtra(EXTRA_CATEGORY_TEXT) ?: "Dining"
            findViewById<TextView>(R.id.eidAlFitrDealsTitle)?.text = intent.getStringExtra(EXTRA_TITLE_TEXT) ?: "Flat off Eid Deal"
            findViewById<TextView>(R.id.eidAlFitrDealsSubtitle)?.text = intent.getStringExtra(EXTRA_SUBTITLE_TEXT) ?: "On spends above Rs. 600//-"

            // Start animation loop
            startInfiniteAnimation()

            // Start countdown timer
            val ticker = CountdownTicker(endTime, this)
            handlerRef?.post(ticker)
        } catch (exception: Exception) {

        }
    }

    class CountdownTicker(
        private val endTime: Long,
        private val activity: DiscountEidAlFitrDealActivity
    ) : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            val remaining = endTime - now

            // Past the deadline every pair is set to 0 and nothing is reposted, which ends the
            // loop.
            if (remaining <= 0) {
                // Timer ended
                activity.animateDigits(0, activity.hoursTensView, activity.hoursUnitsView)
                activity.animateDigits(0, activity.minutesTensView, activity.minutesUnitsView)
                activity.animateDigits(0, activity.secondsTensView, activity.secondsUnitsView)
                return
            }

            // Example: 172,799,500 ms left gives 172,799 s, so hours are 47 (not wrapped at 24),
            // minutes 3,599 / 60 = 59 and seconds 59.
            val totalSeconds = remaining / 1000
            val hours = (totalSeconds / 3600).toInt()
            val minutes = ((totalSeconds % 3600) / 60).toInt()
            val seconds = (totalSeconds % 60).toInt()

            activity.animateDigits(hours, activity.hoursTensView, activity.hoursUnitsView)
            activity.animateDigits(minutes, activity.minutesTensView, activity.minutesUnitsView)
            activity.animateDigits(seconds, activity.secondsTensView, activity.secondsUnitsView)

            // Schedule next update at the start of next second
            val delay = 1000 - (SystemClock.elapsedRealtime() % 1000)
            // The delay is between 1 and 1,000 ms. If elapsedRealtime ends in 350 it is 650, so
            // ticks land on whole seconds of that clock.
            activity.handlerRef?.postDelayed(this, delay)
        }
    }

    class CharSlideListener(private val textView: TextView, private val character: Char) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Parks the view one height below its slot and swaps in the text, then animates back
            // to 0 in 120 ms with deceleration, so the character rises into place.
            textView.translationY = textView.height.toFloat()
            textView.text = character.toString()
            ObjectAnimator.ofFloat(textView, "translationY", textView.height.toFloat(), 0f).apply {
                duration = 120
                interpolator = android.view.animation.DecelerateInterpolator()
                start()
            }
        }
    }
}

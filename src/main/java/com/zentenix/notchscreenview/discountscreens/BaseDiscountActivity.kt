package com.zentenix.notchscreenview.discountscreens

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zentenix.notchscreenview.R
import app.dialogs.PremiumDialogManager

/**
 * Shared frame of the seasonal deal screens: the subclass sets its layout in setupContentView and
 * fills it in setupContent; this class holds the countdown digit views, the handler the countdown
 * ticks on, the rolling-digit animation and the looping pulse of the claim button.
 */
abstract class BaseDiscountActivity : AppCompatActivity() {

    companion object {
        // Optional caption extras; each screen falls back to its own text when one is absent.
        const val EXTRA_CATEGORY_TEXT = "extra_category_text"
        const val EXTRA_TITLE_TEXT = "extra_title_text"
        const val EXTRA_SUBTITLE_TEXT = "extra_subtitle_text"
    }

    // Main-thread handler for the countdown; cleared in onDestroy so a pending tick stops there.
    var handlerRef: Handler? = null

    var hoursTensView: TextView? = null
    var hoursUnitsView: TextView? = null
    var minutesTensView: TextView? = null
    var minutesUnitsView: TextView? = null
    var secondsTensView: TextView? = null
    var secondsUnitsView: TextView? = null

    private var pulseAnimator: ObjectAnimator? = null

    abstract fun setupContentView()

    abstract fun setupContent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handlerRef = Handler(Looper.getMainLooper())
        setupContentView()

        // Screens without a countdown have none of these views; they stay null there.
        hoursTensView = findViewById(R.id.txtHoursCountdownDigit1)
        hoursUnitsView = findViewById(R.id.txtHoursCountdownDigit2)
        minutesTensView = findViewById(R.id.txtMinutesCountdownDigit1)
        minutesUnitsView = findViewById(R.id.txtMinutesCountdownDigit2)
        secondsTensView = findViewById(R.id.txtSecondsCountdownDigit1)
        secondsUnitsView = findViewById(R.id.txtSecondsCountdownDigit2)

        setupContent()
    }

    /**
     * Shows a two-digit value across the tens and units views; a digit that changes rolls out
     * upwards and the new one slides in from below.
     */
    fun animateDigits(value: Int, tensView: TextView?, unitsView: TextView?) {
        val text = String.format("%02d", value)
        // Values above 99 keep only their last two digits.
        val digits = text.substring(text.length - 2)
        rollDigit(tensView, digits[0])
        rollDigit(unitsView, digits[1])
    }

    private fun rollDigit(textView: TextView?, character: Char) {
        if (textView == null) return
        val current = textView.text?.toString() ?: ""
        if (current == character.toString()) return
        // The first value is set without animation.
        if (current.isEmpty() || textView.height == 0) {
            textView.text = character.toString()
            return
        }
        ObjectAnimator.ofFloat(textView, "translationY", 0f, -textView.height.toFloat()).apply {
            duration = 120
            interpolator = AccelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    textView.translationY = textView.height.toFloat()
                    textView.text = character.toString()
                    ObjectAnimator.ofFloat(textView, "translationY", textView.height.toFloat(), 0f).apply {
                        duration = 120
                        interpolator = DecelerateInterpolator()
                        start()
                    }
                }
            })
            start()
        }
    }

    /**
     * Starts an endless gentle pulse on the claim button (or its caption when the button is absent);
     * a tap on it opens the premium plans, as the Friday plans' claim does.
     */
    fun startInfiniteAnimation() {
        val target: View = findViewById(R.id.btnClaimOffer) ?: findViewById(R.id.txtClaimNow) ?: return
        target.setOnClickListener { PremiumDialogManager.openPremiumScreen(this, source = javaClass.simpleName) }
        pulseAnimator?.cancel()
        pulseAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.06f).apply {
            duration = 700
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener { target.scaleY = target.scaleX }
            start()
        }
    }

    override fun onDestroy() {
        pulseAnimator?.cancel()
        pulseAnimator = null
        handlerRef?.removeCallbacksAndMessages(null)
        handlerRef = null
        super.onDestroy()
    }

    /**
     * Counts down to endTime on the six digit views, once a second, for the deal screens that have
     * no ticker of their own.
     */
    class DealCountdownTicker(
        private val endTime: Long,
        private val activity: BaseDiscountActivity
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

/*
 * Builds a help screen of ten question rows whose answers open and close with a height animation,
 * and fills one ad slot. onCreate inflates the binding, pads the root for system bars, and gives
 * each question button a click listener. Each listener logs an event through MyAppIsland and
 * passes its answer view and arrow to toggleAnswer. toggleAnswer checks the answer's current
 * visibility to choose between expand and collapse, and turns the arrow to match. The ad branch is
 * picked once, from a locale check and then the splash provider string.
 */
package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import nativead.NativeBannerHelper
import app.notch2.QuickToggleHelper
import app.recorder.AnimationTracker
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.BannerAdLoader
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.helpers.NativeAdManager
import com.facebook.ads.NativeAdLayout
import viewbinding.FaqLayoutBinding

class FAQActivity : AppCompatActivity() {

    /**
     * Nullable and assigned once in onCreate; every use goes through safe calls, so a listener
     * does nothing if the binding or a view in it is null.
     */
    var binding: FaqLayoutBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FaqLayoutBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        // With edge-to-edge on, the content draws under the system bars, so the root is padded by
        // their insets; the insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBar = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBar.left, systemBar.top, systemBar.right, systemBar.bottom)
            insets
        }

        val logger = MyAppIsland

        logger.logEvent2(this, "FAQScreen", "Opened")
        binding?.backButton?.setOnClickListener {
            logger.logEvent2(this, "FAQScreen", "BackButton")
            onBackPressed()
        }
        AnimationTracker.track(binding?.backButton)

        binding?.q1Button?.setOnClickListener {
            logger.logEvent2(this, "FAQScreen", "Question1Button")
            toggleAnswer(binding?.q1Answer, binding?.q1Arrow)
        }

        // Any exception from ad setup is caught and ignored, so the FAQ rows still work without an
        // ad.
        try {

            // The checks run in order: a locale match wins first, then a provider containing
            // "google", then one containing "fb"; a provider with both substrings takes the google
            // branch, and an empty one falls through to showBannerAd.
            if (logger.isLocaleMatch(this)) {
                NativeBannerHelper.showBanner(
                    this, findViewById(R.id.parentYandNative),
                    findViewById(R.id.frameYandNative)
                )
            } else if (!TextUtils.isEmpty(logger.getSplashProvider()) && logger.getSplashProvider().contains(
                    "google"
                )
            ) {
                NativeAdManager.showBanner(
                    this,
                    findViewById(R.id.framSmall),
                    findViewById<RelativeLayout>(R.id.rlBanner)
                )
            } else if (!TextUtils.isEmpty(logger.getSplashProvider()) && logger.getSplashProvider().contains(
                    "fb"
                )
            ) {
                BannerAdLoader.loadAd(
                    this,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById<NativeAdLayout>(R.id.nativelayfbsLayout)
                )
            } else {
                BannerAdLoader.showBannerAd(
                    this,
                    findViewById(R.id.rlBanner),
                    findViewById(R.id.framSmall)
                )
            }
        } catch (_: Exception) {
        }

        // Question 2
        binding?.q2Button?.setOnClickListener {
            logger.logEvent2(this, "FAQScreen", "Question2Button")
            toggleAnswer(binding?.q2Answer, binding?.q2Arrow)
        }

        // Question 3
        binding?.q3Button?.setOnClickListener {
            logger.logEvent2(this, "FAQScreen", "Question3Button")
            toggleAnswer(binding?.q3Answer, binding?.q3Arrow)
        }

        // Question 4
        binding?.q4Button?.setOnClickListener {
            logger.logEvent2(this, "FAQScreen", "Question4Button")
            toggleAnswer(binding?.q4Answer, binding?.q4Arrow)
        }

        // Question 5
        binding?.q5Button?.setOnClickListener {
            logger.logEvent2(this, "FAQScreen", "Question5Button")
            toggleAnswer(binding?.q5Answer, binding?.q5Arrow)
        }

        // Question 6
        binding?.q6Button?.setOnClickListener {
            logger.logEvent2(this, "FAQScreen", "Question6Button")
            toggleAnswer(binding?.q6Answer, binding?.q6Arrow)
        }

        // Question 7
        binding?.q7Button?.setOnClickListener {
            logger.logEvent2(this, "FAQScreen", "Question7Button")
            toggleAnswer(binding?.q7Answer, binding?.q7Arrow)
        }

        // Question 8
        binding?.q8Button?.setOnClickListener {
            logger.logEvent2(this, "FAQScreen", "Question8Button")
            toggleAnswer(binding?.q8Answer, binding?.q8Arrow)
        }

        // Question 9
        binding?.q9Button?.setOnClickListener {
            logger.logEvent2(this, "FAQScreen", "Question9Button")
            toggleAnswer(binding?.q9Answer, binding?.q9Arrow)
        }

        // Question 10
        binding?.q10Button?.setOnClickListener {
            logger.logEvent2(this, "FAQScreen", "Question10Button")
            toggleAnswer(binding?.q10Answer, binding?.q10Arrow)
        }
    }

    /**
     * A null answer view changes nothing, not even the arrow. A VISIBLE answer collapses and its
     * arrow returns to 0°; GONE or INVISIBLE expands it and turns the arrow to 180°. The arrow
     * turns in 200 ms and the height in 300 ms.
     */
    fun toggleAnswer(answerView: View?, arrowView: ImageView?) {
        if (answerView != null) {
            if (answerView.visibility == View.VISIBLE) {

                // Collapse Animation
                collapse(answerView)

                // Reset arrow to 0 deg
                arrowView?.animate()?.rotation(0f)?.setDuration(200)?.start()

            } else {

                // Expand Animation
                expand(answerView)

                // Rotate arrow to 180 deg
                arrowView?.animate()?.rotation(180f)?.setDuration(200)?.start()
            }
        }
    }

    fun expand(view: View) {
        try {
            // Despite its name, this holds the parent's width; it is used as the exact width so
            // the text wraps as it will on screen.
            val parentHeight: Int = (view.getParent() as View).getWidth()
            val widthSpec: Int = View.MeasureSpec.makeMeasureSpec(
                parentHeight,
                View.MeasureSpec.EXACTLY
            )
            // An UNSPECIFIED height lets the measure report the answer's full wrapped height
            // rather than a clipped one.
            val heightSpec: Int = View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
            view.measure(widthSpec, heightSpec)

            // For example, a measured height of 240 px makes the animator step from 0 to 240 over
            // 300 ms, and each frame writes the value into layoutParams.height and relayouts.
            val anim = ValueAnimator.ofInt(0, view.measuredHeight)
            anim.addUpdateListener { animation ->
                view.layoutParams.height = animation.animatedValue as Int
                view.requestLayout()
            }
            // The height is zeroed before the view becomes visible, so it does not flash at full
            // size before the first frame; when the animation ends, the height is left at the
            // measured pixel value.
            view.layoutParams.height = 0
            view.visibility = View.VISIBLE
            anim.setDuration(300)
            anim.start()
        } catch (_: Exception) {
            // If measuring or casting the parent fails, the answer is shown at once without
            // animation.
            view.visibility = View.VISIBLE
        }
    }

    fun collapse(view: View) {
        try {
            // The start value is measuredHeight from the last layout pass, e.g. 240 → 0 over 300
            // ms.
            val anim = ValueAnimator.ofInt(view.measuredHeight, 0)
            anim.addUpdateListener {
                animation -> view.layoutParams.height = animation.animatedValue as Int
                view.requestLayout()
            }
            anim.addListener(object : AnimatorListenerAdapter() {
                // Hiding waits for the animation to end, so the view stays VISIBLE while it
                // shrinks; its layout height stays 0, which expand overwrites anyway.
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                }
            })
            anim.setDuration(300)
            anim.start()
        } catch (_: Exception) {
            // If setting up the animation fails, the answer is hidden at once.
            view.visibility = View.GONE
        }
    }
}

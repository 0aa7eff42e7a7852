/*
 * Builds the Chinese Lunar New Year deal screen with no countdown. setupContent fills the tag,
 * title and subtitle from intent extras with fallback strings and starts the looping animation.
 * GradientTextPreDrawListener takes a TextView and two colour strings and shades that text with a
 * horizontal gradient when a draw is about to happen.
 */
package com.zentenix.notchscreenview.discountscreens

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.ViewTreeObserver
import android.widget.TextView
import com.zentenix.notchscreenview.R

class DiscountLunarNewYearDealActivity : BaseDiscountActivity() {

    override fun setupContentView() {
        setContentView(R.layout.lunar_new_year_dealscreen)
    }

    override fun setupContent() {
        try {
            val slideShow = findViewById<ViewFlipper>(R.id.chineseLunarImageSlider)
            slideShow?.setViewPager(SampleSlideFragment(R.drawable.bg_lunar_new_year_carousel));

            findViewById<TextView>(R.id.chineseLunarDealsTag)?.text = intent.getStringExtra(EXTRA_CATEGORY_TEXT) ?: "Dining"
            findViewById<TextView>(R.id.chineseLunarDealsTitle)?.text = intent.getStringExtra(EXTRA_TITLE_TEXT) ?: "Flat off Chinese Lunar New Year Deal"
            findViewById<TextView>(R.id.chineseLunarDealsSubtitle)?.text = intent.getStringExtra(EXTRA_SUBTITLE_TEXT) ?: "On spends above Rs. 600//-"
            startInfiniteAnimation()
        } catch (exception: Exception) {

        }
    }

    class GradientTextPreDrawListener(
        private val textView: TextView,
        private val startColor: String,
        private val endColor: String
    ) : ViewTreeObserver.OnPreDrawListener {

        /**
         * The listener detaches before anything else, so later frames never run it again. It
         * returns true in every path, so drawing continues.
         */
        override fun onPreDraw(): Boolean {
            // run this only once
            textView.viewTreeObserver.removeOnPreDrawListener(this)

            try {
                // With no layout yet, or zero lines, there is nothing to measure. The method
                // returns and, being detached, will not retry.
                val layout = textView.layout ?: return true
                if (layout.lineCount == 0) return true

                val textWidth = layout.getLineWidth(0)
                if (textWidth <= 0f) return true

                val shader = LinearGradient(
                    0f,
                    0f,
                    textWidth,
                    0f,
                    intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor)),
                    null,
                    Shader.TileMode.CLAMP
                )
                textView.paint.shader = shader
                textView.invalidate()
            } catch (_: Exception) {
                // ignore
            }

            return true
        }
    }
}

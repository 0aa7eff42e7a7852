/*
 * Sets up the Republic Day deal screen without a countdown. It fills the tag, title and subtitle
 * from intent extras or default texts and starts the looping animation.
 * GradientTextPreDrawListener paints a TextView's text with a left-to-right two-colour gradient
 * just before a draw, once a layout exists.
 */
package com.zentenix.notchscreenview.discountscreens

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.ViewTreeObserver
import android.widget.TextView
import com.zentenix.notchscreenview.R

class DiscountInRepublicDayDealActivity : BaseDiscountActivity(){

    override fun setupContentView() {
        setContentView(R.layout.in_republican_day_dealscreen)
    }

    override fun setupContent() {
        try {
            val slideShow = findViewById<ViewFlipper>(R.id.inRepublicImageSlider)
            slideShow?.setViewPager(SampleSlideFragment(R.drawable.bg_in_republican_carousel));

            findViewById<TextView>(R.id.inRepublicDealsTag)?.text = intent.getStringExtra(EXTRA_CATEGORY_TEXT) ?: "Dining"
            findViewById<TextView>(R.id.inRepublicDealsTitle)?.text = intent.getStringExtra(EXTRA_TITLE_TEXT) ?: "Flat off Republic Day Deal"
            findViewById<TextView>(R.id.inRepublicDealsSubtitle)?.text = intent.getStringExtra(EXTRA_SUBTITLE_TEXT) ?: "On spends above Rs. 600//-"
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
         * Unregisters itself first, so it acts on a single pre-draw pass even when it returns
         * early without a gradient. Returning true in every path lets that frame draw.
         */
        override fun onPreDraw(): Boolean {
            // run this only once
            textView.viewTreeObserver.removeOnPreDrawListener(this)

            // Color.parseColor throws IllegalArgumentException for an unrecognised colour string.
            // The catch below then leaves the text unshaded.
            try {
                val layout = textView.layout ?: return true
                if (layout.lineCount == 0) return true

                // The gradient spans only the first line's width. With CLAMP, any text past that
                // x, such as on a wider later line, keeps the end colour.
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

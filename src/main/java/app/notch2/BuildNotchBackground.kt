/*
 * Builds a mutated notch background drawable with corner radii, fill and an optional stroke
 * applied. The radius is worked out first, either from the card radius or from a per-drawable
 * dimension pair that is shrunk on folded devices. That radius then fills a corner array whose
 * shape depends on the variant.
 */
package app.notch2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customviews.CustomRadiusCardView
import com.intuit.sdp.R.dimen
import app.recorder.dpToPx

suspend fun buildNotchBackground(
        context: Context,
        drawableRes: Int,
        variant: Int,
        fillColor: Int,
        withStroke: Boolean,
        strokeColor: String,
    ): Drawable? {
        // Only variant 1 of the notification background takes the card radius; every other case
        // looks up a dimension pair.
        val radius: Float =
            if (drawableRes == R.drawable.bg_black_notch_notification && variant == 1) CustomRadiusCardView.cornerRadius() else {
                // Drawables missing from the map fall back to a 26sdp/15sdp pair, which `variant -
                // 1` indexes, so that pair fits only variant 1 or 2.
                val sizes = IslandPrefs.notchRadiusDimens()[drawableRes]
                    ?: listOf(dimen._26sdp, dimen._15sdp)
                val baseSize =
                    context.resources.getDimensionPixelSize(sizes[variant - 1]).toFloat()
                // Folded devices get 65% of the size, so 40px becomes 26px.
                if (NotchManager.isFolded()) baseSize * 0.65f else baseSize
            }

        // mutate() keeps these changes from reaching other users of the same drawable resource.
        val base = ContextCompat.getDrawable(context, drawableRes)?.mutate()
        // Variant 1 rounds every corner; other variants round only the bottom corners.
        val radii = if (variant == 1) floatArrayOf(
            radius,
            radius,
            radius,
            radius,
            radius,
            radius,
            radius,
            radius
        ) else floatArrayOf(
            0f,
            0f,
            0f,
            0f,
            radius,
            radius,
            radius,
            radius
        )

        // A GradientDrawable gets fill, radii and stroke, while a LayerDrawable's gradient layers
        // get radii only. Any other drawable is returned unchanged, and a missing resource yields
        // null.
        when (base) {
            is GradientDrawable -> {
                base.setColor(fillColor)
                base.cornerRadii = radii
                if (withStroke) {
                    // Color.parseColor throws on a malformed strokeColor string.
                    base.setStroke(
                        1.dpToPx(context),
                        Color.parseColor(strokeColor)
                    )
                }
            }

            is LayerDrawable -> {
                for (i in 0 until base.numberOfLayers) {
                    (base.getDrawable(i) as? GradientDrawable)?.cornerRadii = radii
                }
            }
        }

        return base
    }

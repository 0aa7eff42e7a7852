/*
 * Recolours the stars of a RatingBar for light or dark mode by tinting layers of its LayerDrawable
 * progress drawable. applyTheme picks a white or black colour resource for the empty-star layer
 * from the current mode, and it always uses orange for the filled layers. It runs at construction
 * and again from a SharedPreferences listener on key_current_theme_mode while the view is
 * attached. Both steps are skipped in the layout editor preview, where the drawable keeps its XML
 * look.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.RatingBar
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.ratingBarStyleSmall
) : RatingBar(context, attrs, defStyleAttr) {

    private var lightSecondaryTint = 0
    private var darkSecondaryTint = 0

    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "key_current_theme_mode") applyTheme()
    }

    init {
        initAttrs(attrs)
        if (!isInEditMode) applyTheme()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        try {
            // Any failure while reading attributes is swallowed, which leaves both ids at 0.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeRatingBar)
            lightSecondaryTint = ta.getResourceId(R.styleable.MyThemeRatingBar_lightSecondaryProgressTint, 0)
            darkSecondaryTint  = ta.getResourceId(R.styleable.MyThemeRatingBar_darkSecondaryProgressTint, 0)
            ta.recycle()
        } catch (_: Exception) {}
    }

    private fun applyTheme() {
        val isDark = MyAppIsland.showDelayedSplashAd() ?: SharedPrefer.isCurrentThemeDark(context)

        // Badli theme ke hisaab se rating off state color
        if (isDark) {
            setRatingBarUnfilledColor(this, ContextCompat.getColor(context, R.color.white_50))
        } else {
            setRatingBarUnfilledColor(this, ContextCompat.getColor(context, R.color.black_50))
        }

        // On state hamesha orange hi rehega
        setRatingBarFilledColor(this, ContextCompat.getColor(context, R.color.orange))
    }

    /**
     * Rating bar ke unfilled stars (background layer) ka color set karta hai
     */
    fun setRatingBarUnfilledColor(ratingBar: RatingBar, color: Int) {
        try {
            // mutate() gives this bar its own drawable state, so tinting does not change other
            // views that load the same drawable resource.
            val progressDrawable: Drawable = ratingBar.progressDrawable.mutate()
            // A drawable that is not layered has no background layer to find, so nothing is
            // tinted.
            if (progressDrawable is LayerDrawable) {
                val background = progressDrawable.findDrawableByLayerId(android.R.id.background)
                background?.let {
                    it.mutate()
                    // SRC_IN keeps the star shape from the layer's alpha and fills it with the
                    // colour. The alpha is reset to fully opaque so that only the colour's own
                    // alpha controls transparency.
                    it.setTint(color)
                    it.setTintMode(PorterDuff.Mode.SRC_IN)
                    it.alpha = 255
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * Filled stars (progress aur secondaryProgress layers) ka color set karta hai
     */
    fun setRatingBarFilledColor(ratingBar: RatingBar, color: Int) {
        try {
            // The drawable is mutated again here because this method can be called on its own,
            // without setRatingBarUnfilledColor running first.
            val progressDrawable: Drawable = ratingBar.progressDrawable.mutate()
            if (progressDrawable is LayerDrawable) {
                // Both layers get the same colour, so filled and secondary progress look alike. A
                // layer id that is missing from the drawable is skipped by the null check.
                listOf(android.R.id.progress, android.R.id.secondaryProgress).forEach { id ->
                    val layer = progressDrawable.findDrawableByLayerId(id)
                    layer?.let {
                        it.mutate()
                        it.setTint(color)
                        it.setTintMode(PorterDuff.Mode.SRC_IN)
                        it.alpha = 255
                    }
                }
            }
        } catch (_: Exception) {}
    }
}

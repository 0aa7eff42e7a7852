/*
 * A RatingBar whose star colours follow the app's light or dark mode. The mode comes from
 * MyAppIsland.showSplashAfterDelay() or, when that is null, from SharedPrefer.isCurrentThemeDark.
 * applyTheme tints the background layer of the progress drawable semi-transparent white in dark
 * mode or semi-transparent black in light mode, and the progress and secondary-progress layers
 * orange in both modes. It runs from the constructor and again, while attached, each time
 * "key_current_theme_mode" changes. In the layout editor preview, both theming and listener
 * registration are skipped.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.RatingBar
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.ratingBarStyleSmall
) : RatingBar(context, attrs, defStyleAttr)
{

    private var lightSecondaryTint = 0
    private var darkSecondaryTint = 0

    init {
        initAttrs(attrs)
        // isInEditMode is true only inside the layout editor, so the preview draws the bar with
        // its default colours.
        if (!isInEditMode) applyTheme()
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs != null) {
            try {
                val typedArray =
                    context.obtainStyledAttributes(attrs, R.styleable.MyThemeRatingBar)
                lightSecondaryTint =
                    typedArray.getResourceId(
                        R.styleable.MyThemeRatingBar_lightSecondaryProgressTint,
                        0
                    )
                darkSecondaryTint =
                    typedArray.getResourceId(R.styleable.MyThemeRatingBar_darkSecondaryProgressTint, 0)
                typedArray.recycle()
            } catch (e: Exception) {
            }
        }
    }

    private fun applyTheme() {
        val themeMode = MyAppIsland.showSplashAfterDelay()
        val isDark = themeMode ?: SharedPrefer.isCurrentThemeDark(context)
       // Only the unfilled colour depends on the mode: R.color.white_50 for dark, R.color.black_50
       // for light.
       if (isDark) {
            setRatingBarUnfilledColor(
                this@MyThemeRatingBar, ContextCompat.getColor(
                    context, R.color.white_50
                )
            )
        } else {
            setRatingBarUnfilledColor(
                this@MyThemeRatingBar, ContextCompat.getColor(
                    context, R.color.black_50
                )
            )
        }
        setRatingBarFilledColor(this@MyThemeRatingBar, ContextCompat.getColor(context, R.color.orange))
    }

    /**
     * The listener is held in a field so the same instance reaches both register and unregister,
     * and SharedPreferences keeps it only through a weak reference.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode")
            {
                applyTheme()
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)
                ?.registerOnSharedPreferenceChangeListener(prefListener)
        }
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)
                ?.unregisterOnSharedPreferenceChangeListener(prefListener)
        }
    }


   /**
    * Tints the progress and secondaryProgress layers of any RatingBar passed in; if
    * progressDrawable is not a LayerDrawable, nothing changes.
    */
   fun setRatingBarFilledColor(ratingBar: RatingBar, @ColorInt color: Int) {
        try {
            // mutate() gives this bar its own drawable state, so tinting does not reach other
            // views that share the same drawable resource.
            val layerDrawable = ratingBar.progressDrawable.mutate()
            if (layerDrawable is LayerDrawable) {
                val filled = layerDrawable.findDrawableByLayerId(android.R.id.progress)
                val secondary = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress)
                listOf(filled, secondary).forEach { drawable ->
                    drawable?.let {
                        it.mutate()
                        it.setTint(color)
                        // SRC_IN keeps each layer's star shape from its alpha and fills it with
                        // the tint colour.
                        it.setTintMode(PorterDuff.Mode.SRC_IN)
                        // setAlpha(255) makes the layer fully opaque, so any transparency comes
                        // only from the colour's own alpha.
                        it.setAlpha(255)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Tints only the background layer, which draws the empty stars, using the same mutate, SRC_IN
     * and full-alpha steps as the filled layers.
     */
    fun setRatingBarUnfilledColor(ratingBar: RatingBar, @ColorInt color: Int) {
        try {
            val layerDrawable = ratingBar.progressDrawable.mutate()
            if (layerDrawable is LayerDrawable) {
                val background = layerDrawable.findDrawableByLayerId(android.R.id.background)
                background?.let {
                    it.mutate()
                    it.setTint(color)
                    it.setTintMode(PorterDuff.Mode.SRC_IN)
                    it.setAlpha(255)
                }
            }
        } catch (e: Exception) {
        }
    }

}

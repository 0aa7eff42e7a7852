/*
 * Swaps an AppCompatSeekBar's progress drawable and thumb between light and dark drawables named
 * in XML, following the current theme mode. The drawables are loaded with the context theme and
 * replaced whole rather than tinted. applyTheme runs once at construction and again from a
 * SharedPreferences listener on key_current_theme_mode while the view is attached. It does not run
 * at all in the layout editor preview.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle // AppCompat style use kiya hai
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    /**
     * Drawable resource ids, where 0 means the attribute was not set.
     */
    private var lightProgressRes = 0
    private var darkProgressRes = 0
    private var lightThumbRes = 0
    private var darkThumbRes = 0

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
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeSeekBar)
        try {
            lightProgressRes = ta.getResourceId(R.styleable.MyThemeSeekBar_lightProgressDrawable, 0)
            darkProgressRes  = ta.getResourceId(R.styleable.MyThemeSeekBar_darkProgressDrawable, 0)
            lightThumbRes    = ta.getResourceId(R.styleable.MyThemeSeekBar_lightThumb, 0)
            darkThumbRes     = ta.getResourceId(R.styleable.MyThemeSeekBar_darkThumb, 0)
        } finally {
            // Recycling in finally returns the TypedArray even when reading one of the ids throws.
            ta.recycle()
        }
    }

    private fun applyTheme() {
        val isDark = MyAppIsland.showDelayedSplashAd() ?: SharedPrefer.isCurrentThemeDark(context)

        // 1. Progress Drawable naya lagayein
        if (lightProgressRes != 0 && darkProgressRes != 0) {
            // Passing context.theme lets theme attributes referenced inside the drawable resource
            // resolve.
            val progressDrawable = resources.getDrawable(if (isDark) darkProgressRes else lightProgressRes, context.theme)
            setProgressDrawable(progressDrawable)
        }

        // 2. Thumb Image naya lagayein
        if (lightThumbRes != 0 && darkThumbRes != 0) {
            val thumbDrawable = resources.getDrawable(if (isDark) darkThumbRes else lightThumbRes, context.theme)
            // The thumb follows the same both-or-neither rule as the progress drawable,
            // independently of it.
            thumb = thumbDrawable
        }
    }
}

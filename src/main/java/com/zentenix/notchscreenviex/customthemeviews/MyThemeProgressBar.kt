/*
 * Tints a ProgressBar's indeterminate drawable with a light or dark colour taken from XML
 * attributes, chosen by the current theme mode. The tint is applied once at construction. It is
 * applied again whenever key_current_theme_mode changes while the view is attached, through a
 * listener registered in onAttachedToWindow and removed in onDetachedFromWindow.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    /**
     * Colour resource ids, which are 0 when the attribute is absent.
     */
    private var lightTintRes = 0
    private var darkTintRes = 0

    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "key_current_theme_mode") applyTint()
    }

    init {
        initAttrs(attrs)
        applyTint()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeProgressBar)
        lightTintRes = ta.getResourceId(R.styleable.MyThemeProgressBar_lightIndeterminateTint, 0)
        darkTintRes  = ta.getResourceId(R.styleable.MyThemeProgressBar_darkIndeterminateTint, 0)
        ta.recycle()
    }

    private fun applyTint() {
        val isDark = MyAppIsland.showDelayedSplashAd() ?: SharedPrefer.isCurrentThemeDark(context)
        // For example, in dark mode with only lightIndeterminateTint set, res is 0 and the
        // existing tint stays.
        val res    = if (isDark) darkTintRes else lightTintRes
        if (res != 0) {
            // Only the indeterminate drawable is tinted, so determinate progress keeps its own
            // colours.
            indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(context, res))
        }
    }
}

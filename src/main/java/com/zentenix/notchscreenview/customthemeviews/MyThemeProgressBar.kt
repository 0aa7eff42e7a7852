/*
 * A ProgressBar whose indeterminate tint follows the app's light or dark mode. XML attributes give
 * one colour id per mode, read once in the constructor. applyTint picks the id from
 * MyAppIsland.showSplashAfterDelay() or, when that is null, from SharedPrefer.isCurrentThemeDark,
 * and applies it on creation and again whenever "key_current_theme_mode" changes while the view is
 * attached.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    private var lightTintRes = 0
    private var darkTintRes = 0

    /**
     * The constructor's default style is android.R.attr.progressBarStyle.
     */
    init {
        initAttrs(attrs)
        applyTint()
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyThemeProgressBar)
        lightTintRes = typedArray.getResourceId(R.styleable.MyThemeProgressBar_lightIndeterminateTint, 0)
        darkTintRes = typedArray.getResourceId(R.styleable.MyThemeProgressBar_darkIndeterminateTint, 0)
        // The TypedArray is recycled only after both reads return.
        typedArray.recycle()
    }

    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "key_current_theme_mode") applyTint()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }

    private fun applyTint() {
        val themeMode = MyAppIsland.showSplashAfterDelay()
        val isDark = themeMode ?: SharedPrefer.isCurrentThemeDark(context)
        val res = if (isDark) darkTintRes else lightTintRes
        // A 0 id, meaning the attribute was not set, leaves the current indeterminate tint
        // unchanged.
        if (res != 0) {
            indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(context, res))
        }
    }
}

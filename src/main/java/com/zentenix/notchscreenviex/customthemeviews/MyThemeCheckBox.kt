/*
 * Swaps a checkbox's button drawable between light and dark drawable resources read from XML
 * attributes. applyTheme runs at construction and again on each "key_current_theme_mode" change
 * while the view is attached to a window. The dark flag comes from
 * MyAppIsland.showDelayedSplashAd(), or from SharedPrefer.isCurrentThemeDark when that returns
 * null.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import androidx.appcompat.R.attr
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = attr.checkboxStyle
) : AppCompatCheckBox(context, attrs, defStyleAttr) {

    /**
     * Drawable resource ids for each mode; 0 means unset.
     */
    private var lightButtonRes: Int = 0
    private var darkButtonRes: Int = 0

    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "key_current_theme_mode") {
            applyTheme()
        }
    }

    init {
        initAttrs(attrs)
        applyTheme()
    }

    private fun applyTheme() {
        val isDark = MyAppIsland.showDelayedSplashAd()
            ?: SharedPrefer.isCurrentThemeDark(context)
        // Each mode is checked on its own: in dark mode with only lightButtonCompat set, targetRes
        // is 0 and the current button drawable stays.
        val targetRes = if (isDark) darkButtonRes else lightButtonRes
        if (targetRes != 0) {
            setButtonDrawable(ContextCompat.getDrawable(context, targetRes))
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.MyThemeCheckBox)
            // The finally block recycles the TypedArray even if reading throws; the exception then
            // leaves the constructor.
            try {
                lightButtonRes = array.getResourceId(R.styleable.MyThemeCheckBox_lightButtonCompat, 0)
                darkButtonRes = array.getResourceId(R.styleable.MyThemeCheckBox_darkButtonCompat, 0)
            } finally {
                array.recycle()
            }
        }
    }

    /**
     * Registers the listener for theme changes only while attached, and detaching removes the same
     * instance.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val prefs = SharedPrefer.getPreferences(context)
        prefs?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val prefs = SharedPrefer.getPreferences(context)
        prefs?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

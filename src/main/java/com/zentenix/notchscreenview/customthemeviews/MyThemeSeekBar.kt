/*
 * Switches a seek bar's progress drawable and thumb between light and dark drawables named in XML
 * attributes. The attribute ids are read in the constructor before the first apply. A preference
 * listener, registered only while the view is attached, reapplies them when the theme-mode key
 * changes, and edit mode skips both.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import androidx.appcompat.R as AppCompatR
import androidx.appcompat.widget.AppCompatSeekBar
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

/**
 * defStyle defaults to the AppCompat seek bar style, so the stock seek bar look applies when no
 * style is passed.
 */
class MyThemeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = AppCompatR.attr.seekBarStyle) : AppCompatSeekBar(context, attrs, defStyle) {
    private var lightThumbRes: Int = 0
    private var darkThumbRes: Int = 0
    private var lightProgressRes: Int = 0
    private var darkProgressRes: Int = 0

    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "key_current_theme_mode") {
            applyTheme()
        }
    }

    init {
        initAttrs(attrs)
        if (!isInEditMode) {
            applyTheme()
        }
    }

    private fun applyTheme() {
        // A non-null result from showSplashAfterDelay overrides the stored preference.
        val isDark = MyAppIsland.showSplashAfterDelay() ?: SharedPrefer.isCurrentThemeDark(context)
        // Both ids of the pair must be set. If only the light one is given, the progress drawable
        // is never changed in either mode.
        if (lightProgressRes != 0 && darkProgressRes != 0) {
            val progressRes = if (isDark) darkProgressRes else lightProgressRes
            // The drawable is loaded with the context theme so theme attributes inside it resolve.
            // An invalid id throws here and is not caught.
            progressDrawable = resources.getDrawable(progressRes, context.theme)
        }
        if (lightThumbRes != 0 && darkThumbRes != 0) {
            val thumbRes = if (isDark) darkThumbRes else lightThumbRes
            thumb = resources.getDrawable(thumbRes, context.theme)
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeSeekBar)
        try {
            lightProgressRes = ta.getResourceId(R.styleable.MyThemeSeekBar_lightProgressDrawable, 0)
            darkProgressRes = ta.getResourceId(R.styleable.MyThemeSeekBar_darkProgressDrawable, 0)
            lightThumbRes = ta.getResourceId(R.styleable.MyThemeSeekBar_lightThumb, 0)
            darkThumbRes = ta.getResourceId(R.styleable.MyThemeSeekBar_darkThumb, 0)
        } finally {
            ta.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

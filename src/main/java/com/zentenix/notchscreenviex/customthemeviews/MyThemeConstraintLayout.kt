/*
 * Gives a ConstraintLayout a background and a background tint chosen from light and dark resource
 * pairs in its XML attributes. applyTheme takes the dark flag from
 * MyAppIsland.showDelayedSplashAd(), or from SharedPrefer.isCurrentThemeDark when that returns
 * null. It runs once outside edit mode and again on each "key_current_theme_mode" change while the
 * view is attached. Background and tint are handled in separate try blocks, so a failure in one
 * still lets the other apply.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Background and tint resource ids for each mode; 0 means unset. Unlike the text view, one
     * mode can be set without the other.
     */
    private var lightBgRes: Int = 0
    private var darkBgRes: Int = 0
    private var lightTintRes: Int = 0
    private var darkTintRes: Int = 0

    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "key_current_theme_mode") {
            applyTheme()
        }
    }

    init {
        initAttrs(attrs)
        if (!isInEditMode) applyTheme()
    }

    private fun applyTheme() {
        val isDark = MyAppIsland.showDelayedSplashAd()
            ?: SharedPrefer.isCurrentThemeDark(context)

        // Apply background
        try {
            val bgRes = if (isDark) darkBgRes else lightBgRes
            if (bgRes != 0) {
                // The background is tried as a color first and falls back to a drawable when color
                // resolution throws.
                try {
                    setBackgroundColor(ContextCompat.getColor(context, bgRes))
                } catch (_: Exception) {
                    setBackground(ContextCompat.getDrawable(context, bgRes))
                }
            }
        } catch (_: Exception) { }

        // Apply background tint
        try {
            val tintRes = if (isDark) darkTintRes else lightTintRes
            if (tintRes != 0) {
                // The tint is resolved to a single color and wrapped with ColorStateList.valueOf.
                // A selector resource therefore yields only its default color, so the tint no
                // longer changes with view state.
                ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, tintRes)))
            }
        } catch (_: Exception) { }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        attrs?.let {
            try {
                // Any failure while reading is swallowed, leaving the fields not yet read at 0, so
                // their parts of applyTheme are skipped.
                val array = context.obtainStyledAttributes(it, R.styleable.MyThemeConstraintLayout)
                lightBgRes = array.getResourceId(R.styleable.MyThemeConstraintLayout_lightBackgroundConst, 0)
                darkBgRes = array.getResourceId(R.styleable.MyThemeConstraintLayout_darkBackgroundConst, 0)
                lightTintRes = array.getResourceId(R.styleable.MyThemeConstraintLayout_lightBackgroundTintConst, 0)
                darkTintRes = array.getResourceId(R.styleable.MyThemeConstraintLayout_darkBackgroundTintConst, 0)
                array.recycle()
            } catch (_: Exception) { }
        }
    }

    /**
     * Listens for theme changes only while attached and unregisters the same listener on detach.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            val prefs = SharedPrefer.getPreferences(context)
            prefs?.registerOnSharedPreferenceChangeListener(prefListener)
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            val prefs = SharedPrefer.getPreferences(context)
            prefs?.unregisterOnSharedPreferenceChangeListener(prefListener)
        }
    }
}

/*
 * Gives an AppCompatEditText separate light and dark resources for its background, background
 * tint, text color and hint color, and applies the set that matches the current theme. The dark
 * flag is the result of MyAppIsland.showDelayedSplashAd() when that is non-null, and
 * SharedPrefer.isCurrentThemeDark(context) otherwise. init reads the attribute IDs before calling
 * applyTheme, because applyTheme only acts on IDs that are already set. While the view is
 * attached, a preference listener reruns applyTheme whenever key_current_theme_mode changes.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

/**
 * defStyleAttr defaults to the platform editTextStyle, so a view built in code or without a style
 * keeps the standard edit text look.
 */
class MyThemeEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Each field holds a resource ID. A value of 0 means the attribute was absent, and applyTheme
     * then leaves that property unchanged.
     */
    private var lightBgRes: Int = 0
    private var darkBgRes: Int = 0
    private var lightBgTintRes: Int = 0
    private var darkBgTintRes: Int = 0
    private var lightTextColorRes: Int = 0
    private var darkTextColorRes: Int = 0
    private var lightHintColorRes: Int = 0
    private var darkHintColorRes: Int = 0

    init {
        initAttrs(attrs)
        applyTheme()
    }

    private fun initAttrs(attrs: AttributeSet?) {
        // A view created in code has no attributes, so every ID stays 0 and applyTheme changes
        // nothing.
        if (attrs == null) return
        val a = context.obtainStyledAttributes(attrs, R.styleable.MyThemeEditText)
        try {
            lightBgRes = a.getResourceId(R.styleable.MyThemeEditText_lightETBackground, 0)
            darkBgRes = a.getResourceId(R.styleable.MyThemeEditText_darkETBackground, 0)

            lightBgTintRes = a.getResourceId(R.styleable.MyThemeEditText_lightETBackgroundTint, 0)
            darkBgTintRes = a.getResourceId(R.styleable.MyThemeEditText_darkETBackgroundTint, 0)

            lightTextColorRes = a.getResourceId(R.styleable.MyThemeEditText_lightETTextColor, 0)
            darkTextColorRes = a.getResourceId(R.styleable.MyThemeEditText_darkETTextColor, 0)

            lightHintColorRes = a.getResourceId(R.styleable.MyThemeEditText_lightETHintColor, 0)
            darkHintColorRes = a.getResourceId(R.styleable.MyThemeEditText_darkETHintColor, 0)
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if a lookup throws.
            a.recycle()
        }
    }

    private fun applyTheme() {
        // A non-null result from MyAppIsland wins. Only null falls through to the stored theme
        // preference.
        val isDark = MyAppIsland.showDelayedSplashAd() ?: SharedPrefer.isCurrentThemeDark(
            context
        )

        val bgRes = if (isDark) darkBgRes else lightBgRes
        if (bgRes != 0) {
            // Try the resource as a color first, fall back to a drawable
            try {
                // getColor throws for a resource that is not a color, such as a shape drawable,
                // and the catch then loads it as a drawable.
                setBackgroundColor(ContextCompat.getColor(context, bgRes))
            } catch (e: Exception) {
                setBackground(ContextCompat.getDrawable(context, bgRes))
            }
        }

        val tintRes = if (isDark) darkBgTintRes else lightBgTintRes
        if (tintRes != 0) {
            // The tint is applied on top of whichever background the branch above set.
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, tintRes)))
        }

        val textColorRes = if (isDark) darkTextColorRes else lightTextColorRes
        if (textColorRes != 0) setTextColor(ContextCompat.getColor(context, textColorRes))

        val hintColorRes = if (isDark) darkHintColorRes else lightHintColorRes
        if (hintColorRes != 0) setHintTextColor(ContextCompat.getColor(context, hintColorRes))
    }

    /**
     * SharedPreferences holds listeners weakly, so keeping this one in a field keeps it alive and
     * lets the same instance be unregistered. It is initialized after init runs, which is fine
     * because only the attach callbacks use it.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") applyTheme()
        }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with onDetachedFromWindow, so the listener is active only while the view is
        // attached. If getPreferences returns null, registration is skipped.
        SharedPrefer.getPreferences(context)
            ?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)
            ?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

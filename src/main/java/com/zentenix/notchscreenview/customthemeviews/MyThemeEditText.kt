/*
 * An edit text that swaps up to four looks (background, background tint, text colour and hint
 * colour) between light and dark resources given in XML. initAttrs reads eight ids once, and
 * applyTheme picks each one by the current dark flag. The theme-mode preference listener,
 * registered from attach to detach, runs applyTheme again so a visible field updates without being
 * recreated. Each pair is independent: an absent id leaves that property as the style or XML set
 * it.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var lightBgRes: Int = 0
    private var darkBgRes: Int = 0

    private var lightBgTintRes: Int = 0
    private var darkBgTintRes: Int = 0

    private var lightTextColorRes: Int = 0
    private var darkTextColorRes: Int = 0

    private var lightHintColorRes: Int = 0
    private var darkHintColorRes: Int = 0

    /**
     * Only the theme mode key triggers a reapply; all other preference changes are ignored.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") applyTheme()
        }

    init {
        initAttrs(attrs)
        applyTheme()
    }

    private fun applyTheme() {
        // A non-null result from MyAppIsland.showSplashAfterDelay() decides the mode; the saved
        // theme is read only when it returns null.
        val isDark = MyAppIsland.showSplashAfterDelay()
            ?: SharedPrefer.isCurrentThemeDark(context)

        val bgRes = if (isDark) darkBgRes else lightBgRes
        if (bgRes != 0) {
            try {
                // A colour id gives a flat colour. A drawable id makes getColor throw, and the id
                // is then loaded as a drawable.
                setBackgroundColor(ContextCompat.getColor(context, bgRes))
            } catch (_: Exception) {
                background = ContextCompat.getDrawable(context, bgRes)
            }
        }

        // Applied after the background so the tint acts on the drawable just chosen. Example: dark
        // mode with only lightETBackgroundTint set gives 0 here, so the tint is not changed.
        val bgTintRes = if (isDark) darkBgTintRes else lightBgTintRes
        if (bgTintRes != 0) {
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, bgTintRes)))
        }

        val textColorRes = if (isDark) darkTextColorRes else lightTextColorRes
        if (textColorRes != 0) {
            setTextColor(ContextCompat.getColor(context, textColorRes))
        }

        // Set separately from the text colour, so giving only text colours leaves hints at the
        // style default.
        val hintColorRes = if (isDark) darkHintColorRes else lightHintColorRes
        if (hintColorRes != 0) {
            setHintTextColor(ContextCompat.getColor(context, hintColorRes))
        }

    }

    private fun initAttrs(attrs: AttributeSet?) {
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
            // Recycled in finally, so the typed array is released even if a read throws.
            a.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

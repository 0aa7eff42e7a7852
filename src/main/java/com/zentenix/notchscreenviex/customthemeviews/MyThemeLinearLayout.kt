/*
 * Gives a LinearLayout a light and a dark background resource and a light and a dark background
 * tint, and applies whichever pair matches the theme. The dark flag is
 * MyAppIsland.showDelayedSplashAd() when non-null, otherwise
 * SharedPrefer.isCurrentThemeDark(context). init reads the IDs first, then applies them. While the
 * view is attached, a preference listener repeats applyTheme whenever key_current_theme_mode
 * changes. Exceptions while reading attributes or styling are caught, and the affected property is
 * left unchanged.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * 0 means the attribute was not given, so applyTheme skips that property.
     */
    private var lightBgRes = 0
    private var darkBgRes = 0
    private var lightTintRes = 0
    private var darkTintRes = 0

    init {
        initAttrs(attrs)
        applyTheme()
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        // The background pair and the tint pair are read in separate try blocks. A failed
        // background lookup still lets the tints be read, and recycle runs after both.
        try {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.MyThemeLinearLayout)
            try {
                lightBgRes =
                    typedArray.getResourceId(R.styleable.MyThemeLinearLayout_lightBackground, 0)
                darkBgRes =
                    typedArray.getResourceId(R.styleable.MyThemeLinearLayout_darkBackground, 0)
            } catch (e: Exception) {}
            try {
                lightTintRes =
                    typedArray.getResourceId(R.styleable.MyThemeLinearLayout_lightBackgroundTint, 0)
                darkTintRes =
                    typedArray.getResourceId(R.styleable.MyThemeLinearLayout_darkBackgroundTint, 0)
            } catch (e: Exception) {}
            typedArray.recycle()
        } catch (e: Exception) {}
    }

    private fun applyTheme() {
        val isDark = MyAppIsland.showDelayedSplashAd() ?: SharedPrefer.isCurrentThemeDark(context)
        try {
            val bgRes = if (isDark) darkBgRes else lightBgRes
            if (bgRes != 0) {
                // getColor throws for a drawable resource, which sends control to the drawable
                // branch. A failure there is caught by the outer block.
                try {
                    setBackgroundColor(ContextCompat.getColor(context, bgRes))
                } catch (e: Exception) {
                    setBackground(ContextCompat.getDrawable(context, bgRes))
                }
            }
        } catch (e: Exception) {}
        // This is kept apart from the background step, so the tint is applied even when the
        // background fails.
        try {
            val tintRes = if (isDark) darkTintRes else lightTintRes
            if (tintRes != 0) ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, tintRes)))
        } catch (e: Exception) {}
    }

    /**
     * This is initialized after init, which is safe because only the attach callbacks use it.
     * Holding it in a field keeps the weakly referenced listener alive and gives unregister the
     * same instance.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") applyTheme()
        }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with onDetachedFromWindow, so the theme reacts to changes only while the view is
        // attached. A null preferences object skips registration.
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)
            ?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

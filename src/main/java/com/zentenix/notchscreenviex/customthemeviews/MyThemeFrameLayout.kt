/*
 * Switches a FrameLayout's background and background tint between light and dark resources
 * declared in XML. The dark flag comes from MyAppIsland.showDelayedSplashAd() when non-null, and
 * from SharedPrefer.isCurrentThemeDark otherwise. init reads the IDs and then applies them. A
 * preference listener, registered only while the view is attached, reapplies them when
 * key_current_theme_mode changes. The attribute reads and both styling steps sit inside catch-all
 * blocks, so an exception there leaves the affected property as it was instead of aborting
 * construction.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 0 marks an absent attribute, and applyTheme skips that property.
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
        // The outer catch covers obtainStyledAttributes and recycle. The inner one lets a failed
        // lookup still reach recycle while keeping any IDs already read.
        try {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.MyThemeFrameLayout)
            try {
                lightBgRes =
                    typedArray.getResourceId(R.styleable.MyThemeFrameLayout_lightBackgroundFrame, 0)
                darkBgRes =
                    typedArray.getResourceId(R.styleable.MyThemeFrameLayout_darkBackgroundFrame, 0)
                lightTintRes =
                    typedArray.getResourceId(R.styleable.MyThemeFrameLayout_lightBackgroundTintFrame, 0)
                darkTintRes =
                    typedArray.getResourceId(R.styleable.MyThemeFrameLayout_darkBackgroundTintFrame, 0)
            } catch (e: Exception) {}
            typedArray.recycle()
        } catch (e: Exception) {}
    }

    private fun applyTheme() {
        val isDark = MyAppIsland.showDelayedSplashAd() ?: SharedPrefer.isCurrentThemeDark(context)
        try {
            val bgRes = if (isDark) darkBgRes else lightBgRes
            if (bgRes != 0) {
                // If getColor throws because the resource is a drawable, the drawable branch runs.
                // If that throws too, the outer catch absorbs it and the tint step still runs.
                try {
                    setBackgroundColor(ContextCompat.getColor(context, bgRes))
                } catch (e: Exception) {
                    setBackground(ContextCompat.getDrawable(context, bgRes))
                }
            }
        } catch (e: Exception) {}
        // A separate try means a failed background does not block the tint.
        try {
            val tintRes = if (isDark) darkTintRes else lightTintRes
            if (tintRes != 0) ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, tintRes)))
        } catch (e: Exception) {}
    }

    /**
     * This is initialized after init, which is safe because only the attach and detach callbacks
     * reference it. Keeping it in a field gives unregister the same instance.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") applyTheme()
        }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is skipped when getPreferences returns null.
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)
            ?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

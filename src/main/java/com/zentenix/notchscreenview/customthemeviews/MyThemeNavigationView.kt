/*
 * A NavigationView that picks its background and background tint from a light or a dark resource
 * pair declared in XML. The constructor reads the ids, then applies the pair chosen by
 * MyAppIsland.showSplashAfterDelay(), or by SharedPrefer.isCurrentThemeDark when that returns
 * null. While attached, a preferences listener re-applies the pair whenever
 * "key_current_theme_mode" changes.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.google.android.material.navigation.NavigationView
import androidx.core.view.ViewCompat

class MyThemeNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NavigationView(context, attrs, defStyleAttr)
{

    private var darkBgRes = 0
    private var lightBgRes = 0
    private var darkTintRes = 0
    private var lightTintRes = 0

    init {
        initAttrs(attrs)
        applyTheme()
    }

    private fun initAttrs(attrs: AttributeSet?) {
        // With no attributes, as when built from code, all four ids stay 0 and applyTheme changes
        // nothing.
        if (attrs == null) return
        val typedArray = context.obtainStyledAttributes(attrs,R.styleable.MyThemeNavigationView)
        try {
            lightBgRes =
                typedArray.getResourceId(R.styleable.MyThemeNavigationView_lightBackgroundNav, 0)
            darkBgRes =
                typedArray.getResourceId(R.styleable.MyThemeNavigationView_darkBackgroundNav, 0)
            lightTintRes =
                typedArray.getResourceId(R.styleable.MyThemeNavigationView_lightBackgroundTintNav, 0)
            darkTintRes =
                typedArray.getResourceId(R.styleable.MyThemeNavigationView_darkBackgroundTintNav, 0)
        } finally {
            typedArray.recycle()
        }
    }

    private fun applyTheme()
    {
        val themeMode = MyAppIsland.showSplashAfterDelay()
        val isDark = themeMode ?: SharedPrefer.isCurrentThemeDark(context)
        val bgRes = if (isDark) darkBgRes else lightBgRes
        if (bgRes != 0)
        {
            try
            {
                // A colour id becomes a flat background colour; when getColor throws, the same id
                // is loaded as a drawable instead.
                setBackgroundColor(ContextCompat.getColor(context,bgRes))
            }
            catch (e: Exception)
            {
                background = ContextCompat.getDrawable(context,bgRes)
            }
        }
        val tintRes = if (isDark) darkTintRes else lightTintRes
        // This tint call has no try block, so a tint id that is not a colour throws out of
        // applyTheme, whether it runs from the constructor or from the listener.
        if (tintRes != 0) {
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context,tintRes)))
        }
    }
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode")
            {
                applyTheme()
            }
        }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SharedPrefer.getPreferences(context)
            ?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)
            ?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

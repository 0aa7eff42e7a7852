/*
 * Lets a NavigationView switch its background colour or drawable, and its background tint, between
 * light and dark resources named in XML attributes. The constructor reads the four resource ids
 * and applies the current mode once. While the view is attached, a SharedPreferences listener
 * re-runs applyTheme whenever the key_current_theme_mode entry changes. Dark mode comes from
 * MyAppIsland.showDelayedSplashAd() when that returns non-null, and otherwise from
 * SharedPrefer.isCurrentThemeDark.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.google.android.material.navigation.NavigationView
import androidx.core.view.ViewCompat

class MyThemeNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NavigationView(context, attrs, defStyleAttr) {

    /**
     * Resource ids read from XML. A value of 0 means the attribute was not given, and applyTheme
     * then leaves that property unchanged.
     */
    private var lightBgRes = 0
    private var darkBgRes = 0
    private var lightTintRes = 0
    private var darkTintRes = 0

    /**
     * This is kept in a field so the same instance can be unregistered later. SharedPreferences
     * holds its listeners only weakly, so a lambda passed inline could be collected and stop
     * firing.
     */
    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "key_current_theme_mode") applyTheme()
    }

    init {
        initAttrs(attrs)
        applyTheme()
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
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeNavigationView)
        try {
            lightBgRes    = ta.getResourceId(R.styleable.MyThemeNavigationView_lightBackgroundNav, 0)
            darkBgRes     = ta.getResourceId(R.styleable.MyThemeNavigationView_darkBackgroundNav, 0)
            lightTintRes  = ta.getResourceId(R.styleable.MyThemeNavigationView_lightBackgroundTintNav, 0)
            darkTintRes   = ta.getResourceId(R.styleable.MyThemeNavigationView_darkBackgroundTintNav, 0)
        } finally {
            ta.recycle()
        }
    }

    private fun applyTheme() {
        val isDark = MyAppIsland.showDelayedSplashAd() ?: SharedPrefer.isCurrentThemeDark(context)

        val bg = if (isDark) darkBgRes else lightBgRes
        if (bg != 0) {
            // A colour resource is applied directly. If getColor throws, for example because the
            // id names a drawable, the same id is loaded as a drawable instead.
            try { setBackgroundColor(ContextCompat.getColor(context, bg)) }
            catch (_: Exception) { background = ContextCompat.getDrawable(context, bg) }
        }

        val tint = if (isDark) darkTintRes else lightTintRes
        // For example, in dark mode with only lightBackgroundTintNav set, tint is 0 and the
        // existing tint stays.
        if (tint != 0) {
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, tint)))
        }
    }
}

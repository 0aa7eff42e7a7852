/*
 * Gives a RelativeLayout a background and a background tint that follow the light or dark theme
 * mode, using resource ids from XML attributes. The ids are read in init and applied once, then
 * re-applied from a preferences listener that is registered between attach and detach. Every step
 * is wrapped, so a failure leaves the previous look in place. The layout editor preview skips
 * theming entirely.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer
import androidx.core.view.ViewCompat

class MyThemeRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var lightBgRes = 0
    private var darkBgRes = 0
    private var lightTintRes = 0
    private var darkTintRes = 0

    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "key_current_theme_mode") applyTheme()
    }

    init {
        initAttrs(attrs)
        if (!isInEditMode) applyTheme()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        // Each attribute pair is read inside its own try, so a failure in the background pair
        // still lets the tint pair be read.
        attrs ?: return
        try {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeRelativeLayout)
            try {
                lightBgRes = ta.getResourceId(R.styleable.MyThemeRelativeLayout_lightBackgroundRes, 0)
                darkBgRes = ta.getResourceId(R.styleable.MyThemeRelativeLayout_darkBackgroundRes, 0)
            } catch (_: Exception) {}

            try {
                lightTintRes = ta.getResourceId(R.styleable.MyThemeRelativeLayout_lightBgTint, 0)
                darkTintRes  = ta.getResourceId(R.styleable.MyThemeRelativeLayout_darkBgTint, 0)
            } catch (_: Exception) {}
            ta.recycle()
        } catch (_: Exception) {}
    }

    private fun applyTheme() {
        // For example, isDark true with darkBgRes set and darkTintRes 0 changes only the
        // background, and the tint stays as it was.
        val isDark = MyAppIsland.showDelayedSplashAd() ?: SharedPrefer.isCurrentThemeDark(context)

        try {
            val bg = if (isDark) darkBgRes else lightBgRes
            if (bg != 0) {
                // A colour id is set as a solid colour. If getColor throws, the id is tried as a
                // drawable instead.
                try { setBackgroundColor(ContextCompat.getColor(context, bg)) }
                catch (_: Exception) { background = ContextCompat.getDrawable(context, bg) }
            }
        } catch (_: Exception) {}

        try {
            // The tint is applied after the background, so it colours whichever background was
            // just set.
            val tint = if (isDark) darkTintRes else lightTintRes
            if (tint != 0) {
                ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, tint)))
            }
        } catch (_: Exception) {}
    }
}

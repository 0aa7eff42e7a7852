/*
 * Sets a card's background color to a light or dark color resource read from its XML attributes.
 * applyTheme picks the dark one when MyAppIsland.showDelayedSplashAd() returns true, or when it
 * returns null and SharedPrefer.isCurrentThemeDark reports dark. It runs once at construction
 * outside edit mode. While the view is attached to a window, it runs again whenever
 * "key_current_theme_mode" changes in the shared preferences.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import androidx.cardview.R.attr
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = attr.cardViewStyle
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Color resource ids for light and dark mode; 0 means unset.
     */
    private var lightCardBg: Int = 0
    private var darkCardBg: Int = 0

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

        // If the chosen resource is 0, the card color is left unchanged. If it isn't a color,
        // getColor throws and the error is ignored; unlike the text view, there is no drawable
        // fallback.
        try {
            val cardBgRes = if (isDark) darkCardBg else lightCardBg
            if (cardBgRes != 0) {
                val color = ContextCompat.getColor(context, cardBgRes)
                setCardBackgroundColor(color)
            }
        } catch (_: Exception) { }
    }

    /**
     * attrs is null when the view is built in code, so both ids stay 0 and applyTheme never
     * changes the color.
     */
    private fun initAttrs(attrs: AttributeSet?) {
        attrs?.let {
            try {
                val array = context.obtainStyledAttributes(it, R.styleable.MyThemeCardView)
                lightCardBg = array.getResourceId(R.styleable.MyThemeCardView_lightCardBackgroundColor, 0)
                darkCardBg = array.getResourceId(R.styleable.MyThemeCardView_darkCardBackgroundColor, 0)
                array.recycle()
            } catch (_: Exception) { }
        }
    }

    /**
     * Registered on attach and removed on detach through the same prefListener instance.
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

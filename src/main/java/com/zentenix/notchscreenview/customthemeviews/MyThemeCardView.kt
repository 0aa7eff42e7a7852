/*
 * Card whose background color follows the app's light or dark theme. Two color resources are read
 * from XML, and applyTheme sets the one matching the current mode at construction. A preference
 * listener, registered while attached, reapplies it whenever the theme key changes. Darkness is
 * decided by MyAppIsland.showSplashAfterDelay() when non-null, otherwise by
 * SharedPrefer.isCurrentThemeDark.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

/**
 * defStyleAttr defaults to the CardView style attribute, so the standard CardView style is used
 * when none is passed.
 */
class MyThemeCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.cardview.R.attr.cardViewStyle
) : CardView(context, attrs, defStyleAttr) {

    private var lightCardBg = 0
    private var darkCardBg = 0

    init {
        initAttrs(attrs)
        if (!isInEditMode) {
            applyTheme()
        }
    }

    /** Listen only to theme changes */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "key_current_theme_mode" -> {
                    applyTheme()
                }
            }
        }

    // ===============================
    // APPLY THEME
    // ===============================
    private fun applyTheme() {
        // Only the chosen mode's color needs to be set. A 0 for that mode keeps the card's current
        // color, and a failing lookup is ignored.
        val isDark = MyAppIsland.showSplashAfterDelay() ?: SharedPrefer.isCurrentThemeDark(context)
        try {
            val bg = if (isDark) darkCardBg else lightCardBg
            if (bg != 0) setCardBackgroundColor(ContextCompat.getColor(context, bg))
        } catch (_: Exception) {
        }
    }

    /**
     * Missing attributes leave both colors 0, so applyTheme changes nothing.
     */
    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        try {
            val ta = context.obtainStyledAttributes(
                attrs, R.styleable.MyThemeCardView
            )

            lightCardBg = ta.getResourceId(R.styleable.MyThemeCardView_lightCardBackgroundColor, 0)
            darkCardBg = ta.getResourceId(R.styleable.MyThemeCardView_darkCardBackgroundColor, 0)

            ta.recycle()
        } catch (_: Exception) {
        }
    }

    /**
     * The listener lives only while attached; onDetachedFromWindow unregisters it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
        }
    }
}

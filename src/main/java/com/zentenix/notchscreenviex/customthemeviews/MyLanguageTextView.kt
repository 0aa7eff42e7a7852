/*
 * Shows a localized string and applies light or dark text color, background tint and background to
 * a text view, using resource ids read from its XML attributes. The init block applies all four
 * once, except in layout-editor preview. While the view is attached to a window, a
 * shared-preferences listener refreshes the text when "my_languageCode" changes and reapplies the
 * three theme steps when "key_current_theme_mode" changes. Each theme step takes the dark flag
 * from MyAppIsland.showDelayedSplashAd(), falling back to SharedPrefer.isCurrentThemeDark when
 * that returns null.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyLanguageTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * String resource id to display; 0 means the attribute was absent, and applyLanguage then
     * leaves the existing text as it is.
     */
    private var resId: Int = 0
    /**
     * Light and dark resource pairs; 0 means unset, and each apply step needs both halves of its
     * pair set before it does anything.
     */
    private var lightColorRes: Int = 0
    private var darkColorRes: Int = 0
    private var lightBgTintRes: Int = 0
    private var darkBgTintRes: Int = 0
    private var lightBgRes: Int = 0
    private var darkBgRes: Int = 0

    /**
     * Held in a field so onDetachedFromWindow unregisters the same instance that
     * onAttachedToWindow registered.
     */
    private val onSharedChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "my_languageCode") {
                applyLanguage()
            } else if (key == "key_current_theme_mode") {
                applyThemeColor()
                applyBackgroundTint()
                applyBackground()
            }
        }

    init {
        initAttrs(attrs)
        if (!isInEditMode) {
            applyLanguage()
            applyThemeColor()
            applyBackgroundTint()
            applyBackground()
        }
    }

    private fun applyBackground() {
        if (lightBgRes == 0 || darkBgRes == 0) return
        val isDark = MyAppIsland.showDelayedSplashAd()
            ?: SharedPrefer.isCurrentThemeDark(context)
        val targetRes = if (isDark) darkBgRes else lightBgRes
        // targetRes is tried as a color first; if resolving it as a color throws, for example for
        // a drawable resource, the catch sets it as a drawable background instead.
        try {
            val color = ContextCompat.getColor(context, targetRes)
            setBackgroundColor(color)
        } catch (e: Exception) {
            val drawable = ContextCompat.getDrawable(context, targetRes)
            setBackground(drawable)
        }
    }

    private fun applyBackgroundTint() {
        if (lightBgTintRes == 0 || darkBgTintRes == 0) return
        val isDark = MyAppIsland.showDelayedSplashAd()
            ?: SharedPrefer.isCurrentThemeDark(context)
        val targetRes = if (isDark) darkBgTintRes else lightBgTintRes
        // Context.getColorStateList is used, so targetRes is expected to be a color or
        // color-state-list resource.
        backgroundTintList = context.getColorStateList(targetRes)
    }

    private fun applyThemeColor() {
        if (lightColorRes == 0 || darkColorRes == 0) return
        val isDark = MyAppIsland.showDelayedSplashAd()
            ?: SharedPrefer.isCurrentThemeDark(context)
        val targetColor = if (isDark) darkColorRes else lightColorRes
        setTextColor(context.getColor(targetColor))
    }

    private fun initAttrs(attrs: AttributeSet?) {
        attrs?.let {
            try {
                // Any failure while reading the attributes is swallowed, so the fields not yet
                // read stay 0 and their apply steps skip.
                val array = context.obtainStyledAttributes(it, R.styleable.MyLanguageTextView)
                resId = array.getResourceId(R.styleable.MyLanguageTextView_resId, 0)
                try {
                    lightColorRes = array.getResourceId(R.styleable.MyLanguageTextView_lightColor, 0)
                    darkColorRes = array.getResourceId(R.styleable.MyLanguageTextView_darkColor, 0)
                } catch (_: Exception) {}
                try {
                    lightBgTintRes = array.getResourceId(R.styleable.MyLanguageTextView_lightBackgroundTextTint, 0)
                    darkBgTintRes = array.getResourceId(R.styleable.MyLanguageTextView_darkBackgroundTextTint, 0)
                } catch (_: Exception) {}
                try {
                    lightBgRes = array.getResourceId(R.styleable.MyLanguageTextView_lightBackgroundText, 0)
                    darkBgRes = array.getResourceId(R.styleable.MyLanguageTextView_darkBackgroundText, 0)
                } catch (_: Exception) {}
                array.recycle()
            } catch (_: Exception) {}
        }
    }

    /**
     * Public so callers can refresh the text on demand.
     */
    fun applyLanguage() {
        if (resId != 0) {
            text = StringResolver.getLocalizedString(context, resId)
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // The listener is only registered while the view is in a window, so language and theme
            // changes are only applied to attached views.
            val prefs = SharedPrefer.getPreferences(context)
            prefs?.registerOnSharedPreferenceChangeListener(onSharedChangeListener)
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            val prefs = SharedPrefer.getPreferences(context)
            prefs?.unregisterOnSharedPreferenceChangeListener(onSharedChangeListener)
        }
    }

    /**
     * Replaces the string resource and shows it at once; later language changes keep resolving
     * this new id.
     */
    fun setResId(stringRes: Int) {
        resId = stringRes
        applyLanguage()
    }
}

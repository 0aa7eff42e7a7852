/*
 * Shows text and colors that follow the app's language and its light or dark theme. XML attributes
 * supply a string resource, plus light/dark pairs for text color, background tint and background;
 * each apply method picks one of a pair and sets it. The constructor applies everything once.
 * While the view is attached, a preference listener reapplies the text when the language key
 * changes, and the three color parts when the theme key changes. A non-null
 * MyAppIsland.showSplashAfterDelay() result decides darkness; otherwise
 * SharedPrefer.isCurrentThemeDark does.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer
import app.recorder.StringResolver

class MyLanguageTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var resId: Int = 0

    private var lightColorRes: Int = 0
    private var darkColorRes: Int = 0

    private var lightBgTintRes: Int = 0
    private var darkBgTintRes: Int = 0

    private var lightBgRes: Int = 0
    private var darkBgRes: Int = 0

    init {
        initAttrs(attrs)
        if (!isInEditMode) {
            applyLanguage()
            applyThemeColor()
            applyBackgroundTint()
            applyBackground()
        }
    }

    /** SharedPref listener for both Theme + Language */
    private val onSharedChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->

            when (key) {
                "my_languageCode" -> {
                    applyLanguage()
                }

                "key_current_theme_mode" -> {
                    applyThemeColor()
                    applyBackgroundTint()
                    applyBackground()
                }
            }
        }

    /**
     * Apply theme-based background (drawable/color)
     */
    private fun applyBackground() {
        // Both resources must be set, or the background is left untouched. The resource is tried
        // as a color first; getColor throws for a non-color resource, and the catch loads it as a
        // drawable instead.
        if (lightBgRes == 0 || darkBgRes == 0) return

        val isDark =  MyAppIsland.showSplashAfterDelay() ?: SharedPrefer.isCurrentThemeDark(context)

        val bgRes = if (isDark) darkBgRes else lightBgRes

        try {
            setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, bgRes))
        } catch (e: Exception) {
            setBackground(androidx.core.content.ContextCompat.getDrawable(context, bgRes))
        }
    }

    /**
     * Apply background tint color
     */
    private fun applyBackgroundTint() {

        if (lightBgTintRes == 0 || darkBgTintRes == 0) return

        val isDark = MyAppIsland.showSplashAfterDelay() ?: SharedPrefer.isCurrentThemeDark(context)

        val tintRes = if (isDark) darkBgTintRes else lightBgTintRes

        backgroundTintList = context.getColorStateList(tintRes)
    }

    /**
     * Apply text color based on theme
     */
    private fun applyThemeColor() {

        // As in the other apply methods, a pair with either side 0 is ignored, so the view keeps
        // its XML or default value.
        if (lightColorRes == 0 || darkColorRes == 0) return

        val isDark = MyAppIsland.showSplashAfterDelay() ?: SharedPrefer.isCurrentThemeDark(context)

        val colorRes = if (isDark) darkColorRes else lightColorRes

        setTextColor(context.getColor(colorRes))
    }

    /**
     * Initialize values from XML attributes
     */
    private fun initAttrs(attrs: AttributeSet?) {

        // Without attributes every resource stays 0 and all apply methods do nothing. Exceptions
        // while reading are swallowed, leaving the affected fields at 0.
        if (attrs == null) return

        try {

            val array = context.obtainStyledAttributes(attrs, R.styleable.MyLanguageTextView)

            resId = array.getResourceId(R.styleable.MyLanguageTextView_resId, 0)

            // Theme Colors
            try {
                lightColorRes = array.getResourceId(R.styleable.MyLanguageTextView_lightColor, 0)
                darkColorRes = array.getResourceId(R.styleable.MyLanguageTextView_darkColor, 0)
            } catch (_: Exception) {
            }

            // Background Tints
            try {
                lightBgTintRes =
                    array.getResourceId(R.styleable.MyLanguageTextView_lightBackgroundTextTint, 0)
                darkBgTintRes =
                    array.getResourceId(R.styleable.MyLanguageTextView_darkBackgroundTextTint, 0)
            } catch (_: Exception) {
            }

            // Backgrounds
            try {
                lightBgRes = array.getResourceId(R.styleable.MyLanguageTextView_lightBackgroundText, 0)
                darkBgRes = array.getResourceId(R.styleable.MyLanguageTextView_darkBackgroundText, 0)
            } catch (_: Exception) {
            }

            array.recycle()

        } catch (_: Exception) {
        }
    }

    /**
     * Apply localized/translated text
     */
    fun applyLanguage() {
        // resId 0 means no string was given, so the current text stays as XML or code set it.
        if (resId != 0) {
            text = StringResolver.getLocalizedString(context, resId)
        }
    }

    /**
     * Manually update resource text
     */
    fun setResId(@StringRes res: Int) {
        // Stores the new id and updates the text at once; later language changes keep using this
        // id.
        resId = res
        applyLanguage()
    }

    /**
     * The listener is registered only while attached and removed on detach. Edit mode skips it, as
     * the constructor does.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)
                ?.registerOnSharedPreferenceChangeListener(onSharedChangeListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)
                ?.unregisterOnSharedPreferenceChangeListener(onSharedChangeListener)
        }
    }
}

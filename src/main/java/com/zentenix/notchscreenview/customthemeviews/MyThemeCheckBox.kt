/*
 * A check box that takes its button drawable from a light or a dark resource given in XML, and
 * picks it again whenever the stored theme mode changes. initAttrs reads both ids once, then
 * applyTheme chooses one by the current dark flag. A preference listener, registered only while
 * the view is attached, calls applyTheme again.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.checkboxStyle
) : AppCompatCheckBox(context, attrs, defStyleAttr) {

    /**
     * Stays 0 when the XML attribute is absent, and applyTheme treats 0 as "leave the current
     * drawable alone".
     */
    private var lightButtonRes: Int = 0
    private var darkButtonRes: Int = 0

    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") applyTheme()
        }

    init {
        initAttrs(attrs)
        applyTheme()
    }

    private fun applyTheme() {
        // The value from MyAppIsland.showSplashAfterDelay() wins whenever it is non-null; the
        // saved theme from SharedPrefer is read only when it returns null.
        val isDark = MyAppIsland.showSplashAfterDelay()
            ?: SharedPrefer.isCurrentThemeDark(context)

        // Example: with only lightButtonCompat set and dark mode on, id is 0, so the style's
        // default button stays.
        val id = if (isDark) darkButtonRes else lightButtonRes
        if (id != 0) {
            buttonDrawable = ContextCompat.getDrawable(context, id)
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        val a = context.obtainStyledAttributes(attrs, R.styleable.MyThemeCheckBox)
        try {
            lightButtonRes = a.getResourceId(R.styleable.MyThemeCheckBox_lightButtonCompat, 0)
            darkButtonRes = a.getResourceId(R.styleable.MyThemeCheckBox_darkButtonCompat, 0)
        } finally {
            a.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is kept in a field so the same instance is later passed to unregister on
        // detach.
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

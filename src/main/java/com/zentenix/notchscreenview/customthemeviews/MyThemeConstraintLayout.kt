/*
 * A ConstraintLayout whose background and background tint follow a light or dark resource pair
 * read from XML. initAttrs stores the four ids, and applyTheme picks the set for the current dark
 * flag, setting the background first and the tint second. A preference listener, registered
 * between attach and detach, runs applyTheme again when the theme mode key changes. In the layout
 * editor preview nothing is applied and nothing is registered.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var lightBgRes: Int = 0
    private var darkBgRes: Int = 0
    private var lightTintRes: Int = 0
    private var darkTintRes: Int = 0

    /**
     * Changes to any other preference key are ignored.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") applyTheme()
        }

    init {
        initAttrs(attrs)
        // Skipped in edit mode, so the preview shows the plain XML background.
        if (!isInEditMode) applyTheme()
    }

    private fun applyTheme() {
        val isDark = MyAppIsland.showSplashAfterDelay()
            ?: SharedPrefer.isCurrentThemeDark(context)

        // An exception here is swallowed. A bad background id therefore leaves the old background
        // in place, and the tint step below still runs.
        try {
            val bgRes = if (isDark) darkBgRes else lightBgRes
            if (bgRes != 0) {
                try {
                    // A colour resource becomes a flat colour. For a drawable id, getColor throws,
                    // and the same id is then loaded as a drawable instead.
                    setBackgroundColor(ContextCompat.getColor(context, bgRes))
                } catch (_: Exception) {
                    background = ContextCompat.getDrawable(context, bgRes)
                }
            }
        } catch (_: Exception) {
        }

        try {
            val tintRes = if (isDark) darkTintRes else lightTintRes
            if (tintRes != 0) {
                // ColorStateList.valueOf gives one colour for every state. It tints the background
                // set just above, which is why background comes first.
                ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, tintRes)))
            }
        } catch (_: Exception) {
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        try {
            // Ids not set in XML read as 0, which applyTheme treats as no change for that
            // property.
            val a = context.obtainStyledAttributes(attrs, R.styleable.MyThemeConstraintLayout)
            lightBgRes = a.getResourceId(R.styleable.MyThemeConstraintLayout_lightBackgroundConst, 0)
            darkBgRes = a.getResourceId(R.styleable.MyThemeConstraintLayout_darkBackgroundConst, 0)
            lightTintRes = a.getResourceId(R.styleable.MyThemeConstraintLayout_lightBackgroundTintConst, 0)
            darkTintRes = a.getResourceId(R.styleable.MyThemeConstraintLayout_darkBackgroundTintConst, 0)
            a.recycle()
        } catch (_: Exception) {
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Mirrors the attach guard, since nothing was registered in edit mode.
        if (isInEditMode) return
        SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

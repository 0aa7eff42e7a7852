/*
 * A FrameLayout that applies light or dark background and background tint resources from XML. It
 * chooses them by the current dark flag at construction and again whenever the theme mode
 * preference changes while the view is attached. initAttrs fills four ids, and applyTheme sets the
 * background, then the tint. onAttachedToWindow and onDetachedFromWindow add and remove the
 * listener. There is no edit-mode check, so applyTheme also runs in the layout preview.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var lightBgRes: Int = 0
    private var darkBgRes: Int = 0
    private var lightTintRes: Int = 0
    private var darkTintRes: Int = 0

    /**
     * Only the theme mode key reapplies; other keys are ignored.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") applyTheme()
        }

    init {
        initAttrs(attrs)
        applyTheme()
    }

    private fun applyTheme() {
        val isDark = MyAppIsland.showSplashAfterDelay()
            ?: SharedPrefer.isCurrentThemeDark(context)

        // The background and tint steps sit in separate try blocks, so a failure in one leaves the
        // other to run.
        try {
            val bgRes = if (isDark) darkBgRes else lightBgRes
            if (bgRes != 0) {
                try {
                    // A drawable id makes getColor throw, and the same id is then set as a
                    // background drawable.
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
                // One colour for all states, tinting the background chosen just above.
                ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, tintRes)))
            }
        } catch (_: Exception) {
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        try {
            val a = context.obtainStyledAttributes(attrs, R.styleable.MyThemeFrameLayout)
            // The inner catch lets recycle still run when a read throws. Ids read before the
            // failure keep their values, and the rest stay 0.
            try {
                lightBgRes = a.getResourceId(R.styleable.MyThemeFrameLayout_lightBackgroundFrame, 0)
                darkBgRes = a.getResourceId(R.styleable.MyThemeFrameLayout_darkBackgroundFrame, 0)
                lightTintRes = a.getResourceId(R.styleable.MyThemeFrameLayout_lightBackgroundTintFrame, 0)
                darkTintRes = a.getResourceId(R.styleable.MyThemeFrameLayout_darkBackgroundTintFrame, 0)
            } catch (_: Exception) {
            }
            a.recycle()
        } catch (_: Exception) {
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The same field instance is registered here and unregistered on detach.
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

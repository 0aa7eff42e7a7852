/*
 * Switches a RelativeLayout's background and background tint between a light and a dark resource
 * pair read from XML attributes. The constructor reads the four resource ids first and applies the
 * theme once afterwards, because applying depends on those ids. While the view is attached, a
 * preference listener reapplies the theme whenever the theme-mode key changes, and detaching
 * removes that listener. Layout-editor previews skip both the first apply and the listener.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle){
        /**
         * Resource ids come from XML. A value of 0 means the attribute was absent, and the
         * matching property is then left as it was.
         */
        private var lightBgRes: Int = 0
        private var darkBgRes: Int = 0
        private var lightTintRes: Int = 0
        private var darkTintRes: Int = 0

        /**
         * The listener is kept in a field so the same instance can be unregistered in
         * onDetachedFromWindow. Changes to other keys are ignored.
         */
        private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") {
                applyTheme()
            }
        }

        init {
            initAttrs(attrs)
            if (!isInEditMode) {
                applyTheme()
            }
        }

        private fun applyTheme() {
            // A non-null result from showSplashAfterDelay decides the mode. Only a null result
            // falls through to the stored preference.
            val isDark = MyAppIsland.showSplashAfterDelay() ?: SharedPrefer.isCurrentThemeDark(context)
            try {
                // For example, dark mode with darkBgRes at 0 keeps whatever background the view
                // already had.
                val bg = if (isDark) darkBgRes else lightBgRes
                if (bg != 0) {
                    try {
                        setBackgroundColor(ContextCompat.getColor(context, bg))
                    } catch (e: Exception) {
                        // The resource is not a color, so use it as a drawable
                        background = ContextCompat.getDrawable(context, bg)
                    }
                }
            } catch (e: Exception) {
            }
            // The tint step runs after the background step, so it tints the background just set.
            // Its failures are swallowed separately from the background step's.
            try {
                val tint = if (isDark) darkTintRes else lightTintRes
                if (tint != 0) ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, tint)))
            }catch (e: Exception){}
        }

        private fun initAttrs(attrs: AttributeSet?) {
            if (attrs == null) return
            try {
                val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeRelativeLayout)
                try {
                    lightBgRes = ta.getResourceId(R.styleable.MyThemeRelativeLayout_lightBackgroundRes, 0)
                    darkBgRes = ta.getResourceId(R.styleable.MyThemeRelativeLayout_darkBackgroundRes, 0)
                } catch (e: Exception) {
                }
                try {
                    lightTintRes = ta.getResourceId(R.styleable.MyThemeRelativeLayout_lightBgTint, 0)
                    darkTintRes = ta.getResourceId(R.styleable.MyThemeRelativeLayout_darkBgTint, 0)
                } catch (e: Exception) {
                }

                // This line is still reached when a getResourceId call fails, because the inner
                // catches absorb those failures first.
                ta.recycle()
            } catch (e: Exception) {
            }

        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            if (!isInEditMode) SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            if (!isInEditMode) SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
        }
    }

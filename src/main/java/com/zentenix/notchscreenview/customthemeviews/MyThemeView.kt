/*
 * Tints a plain view's background with one of two colour resources, chosen by the app's current
 * light or dark mode. The colour ids are read from XML in the constructor, and the tint is applied
 * once right after that. While the view is attached, a preference listener reapplies the tint when
 * the theme-mode key changes. Edit mode skips both.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle){
        private var lightColorRes: Int = 0
        private var darkColorRes: Int = 0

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
            // A non-null result from showSplashAfterDelay overrides the stored theme preference.
            val isDark = MyAppIsland.showSplashAfterDelay() ?: SharedPrefer.isCurrentThemeDark(context)
            val colorRes = if (isDark) darkColorRes else lightColorRes
            if (colorRes != 0) {
                try {
                    // Only the background tint changes, so a view with no background drawable
                    // shows no colour from this.
                    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)))
                }catch (e: Exception){}
            }
        }

        private fun initAttrs(attrs: AttributeSet?) {
            if (attrs == null) return
            try {
                // Any failure here is swallowed, and any id not yet read stays at 0, which leaves
                // that mode untinted.
                val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeView)
                lightColorRes = ta.getResourceId(R.styleable.MyThemeView_lightDividerColor, 0)
                darkColorRes = ta.getResourceId(R.styleable.MyThemeView_darkDividerColor, 0)
                ta.recycle()
            }catch (_: Exception){}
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

/*
 * Swaps an AppCompatImageView's source image and image tint between light and dark resources from
 * XML. The dark flag comes from MyAppIsland.showDelayedSplashAd() when non-null, else from
 * SharedPrefer.isCurrentThemeDark. In the layout editor preview (isInEditMode), the theme is
 * neither applied nor listened for. Otherwise applyTheme runs once after the attributes are read,
 * and again from a preference listener while the view is attached.
 */
package com.zentenix.notchscreenviex.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var lightTintRes = 0
    private var darkTintRes = 0
    private var lightSrcRes = 0
    private var darkSrcRes = 0

    init {
        initAttrs(attrs)
        if (!isInEditMode) applyTheme()
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        val a = context.obtainStyledAttributes(attrs, R.styleable.MyThemeImageView)
        try {
            lightTintRes = a.getResourceId(R.styleable.MyThemeImageView_lightTint, 0)
            darkTintRes = a.getResourceId(R.styleable.MyThemeImageView_darkTint, 0)
            lightSrcRes = a.getResourceId(R.styleable.MyThemeImageView_lightSrc, 0)
            darkSrcRes = a.getResourceId(R.styleable.MyThemeImageView_darkSrc, 0)
        } finally {
            a.recycle()
        }
    }

    private fun applyTheme() {
        val isDark = MyAppIsland.showDelayedSplashAd() ?: SharedPrefer.isCurrentThemeDark(
            context
        )

        // The source changes only when both variants are given. For example, with lightSrc set and
        // darkSrc absent, the image from android:src stays in both modes.
        if (lightSrcRes != 0 && darkSrcRes != 0) {
            setImageResource(if (isDark) darkSrcRes else lightSrcRes)
        }

        val tintRes = if (isDark) darkTintRes else lightTintRes
        if (tintRes != 0) {
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, tintRes)))
        } else if (lightTintRes != 0 || darkTintRes != 0) {
            ImageViewCompat.setImageTintList(this, null)
        }
    }

    /**
     * The field keeps one instance alive for the weakly held registration and for the matching
     * unregister. Only the attach callbacks use it, after construction.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") applyTheme()
        }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The same edit-mode guard as init keeps the preview from touching SharedPrefer.
        if (!isInEditMode)
            SharedPrefer.getPreferences(context)
                ?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode)
            SharedPrefer.getPreferences(context)
                ?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

/*
 * An image view that switches its source drawable and its image tint between light and dark
 * resources given in XML. initAttrs reads four ids, then applyTheme chooses among them by the
 * current dark flag. A preference listener, registered while the view is attached outside edit
 * mode, runs applyTheme again when the theme mode key changes.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Tint ids work on their own: a tint pair applies even when no source pair is given.
     */
    private var lightTintRes: Int = 0
    private var darkTintRes: Int = 0

    private var lightSrcRes: Int = 0
    private var darkSrcRes: Int = 0

    /**
     * Changes to any key other than the theme mode are ignored.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") applyTheme()
        }

    init {
        initAttrs(attrs)
        // Skipped in edit mode, so the preview shows the XML source and tint unchanged.
        if (!isInEditMode) applyTheme()
    }

    private fun applyTheme() {
        val isDark = MyAppIsland.showSplashAfterDelay()
            ?: SharedPrefer.isCurrentThemeDark(context)

        // The source is only swapped when both variants are given
        if (lightSrcRes != 0 && darkSrcRes != 0) {
            // Example: with only lightSrc given, the condition fails and the XML source stays in
            // both modes.
            setImageResource(if (isDark) darkSrcRes else lightSrcRes)
        }

        val tintRes = if (isDark) darkTintRes else lightTintRes
        if (tintRes != 0) {
            // Tints the image rather than the background, with one colour for every state; a tint
            // id of 0 keeps the current tint.
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(ContextCompat.getColor(context, tintRes))
            )
        }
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
            // Recycled in finally, so the typed array is released even if a read throws.
            a.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isInEditMode) return
        // Mirrors the attach guard, since nothing was registered in edit mode.
        SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

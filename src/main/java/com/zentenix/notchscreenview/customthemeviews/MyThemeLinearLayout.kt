/*
 * A LinearLayout that switches its background and background tint between a light and a dark
 * resource set given in XML. The constructor reads the four resource ids from attributes and
 * applies the pair for the current mode. The mode is the non-null result of
 * MyAppIsland.showSplashAfterDelay() when there is one, otherwise
 * SharedPrefer.isCurrentThemeDark(context). While the view is attached to a window, a preferences
 * listener re-applies the theme each time "key_current_theme_mode" changes, and detaching removes
 * it.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer
import androidx.core.view.ViewCompat

class MyThemeLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
{

    /**
     * Each id stays 0 when its attribute is absent, and a 0 id makes applyTheme skip that step, so
     * the view keeps its existing background or tint.
     */
    private var darkBgRes = 0
    private var lightBgRes = 0
    private var darkTintRes = 0
    private var lightTintRes = 0

    /**
     * initAttrs must run before applyTheme, because applyTheme reads the ids it fills; in the
     * other order the first pass would see only zeros.
     */
    init {
        initAttrs(attrs)
        applyTheme()
    }

    private fun initAttrs(attrs: AttributeSet?)
    {
        if (attrs != null)
        {
            try
            {
                val typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.MyThemeLinearLayout
                )
                // The background pair and the tint pair are read in separate try blocks, so an
                // error in one keeps the ids already read and still lets the other block run.
                try
                {
                    lightBgRes =
                        typedArray.getResourceId(R.styleable.MyThemeLinearLayout_lightBackground, 0)
                    darkBgRes =
                        typedArray.getResourceId(R.styleable.MyThemeLinearLayout_darkBackground, 0)
                }
                catch (e: Exception)
                {
                }
                try
                {
                    lightTintRes = typedArray.getResourceId(
                        R.styleable.MyThemeLinearLayout_lightBackgroundTint, 0
                    )
                    darkTintRes =
                        typedArray.getResourceId(R.styleable.MyThemeLinearLayout_darkBackgroundTint,
                            0
                        )
                }
                catch (e: Exception)
                {
                }
                typedArray.recycle()
            }
            catch (e: Exception)
            {
            }
        }
    }


    private fun applyTheme()
    {
        val themeMode = MyAppIsland.showSplashAfterDelay()
        // For example, if themeMode is null and the stored preference reports dark, darkBgRes and
        // darkTintRes are the ones used.
        val isDark = themeMode ?: SharedPrefer.isCurrentThemeDark(context)
        try
        {
            val bgRes = if (isDark) darkBgRes else lightBgRes
            if (bgRes != 0)
            {
                try
                {
                    setBackgroundColor(ContextCompat.getColor(context, bgRes))
                }
                catch (e: Exception)
                { // It's not a color, so it might be a drawable or something else. Fallback to setting background drawable (which might be null, it handles it).
                    background = ContextCompat.getDrawable(context, bgRes)
                }
            }
        }
        catch (e: Exception)
        {
        }
        try
        {
            val tintRes = if (isDark) darkTintRes else lightTintRes
            if (tintRes != 0)
            {
                // ColorStateList.valueOf gives one colour for every state; an id that is not a
                // colour throws here, is swallowed, and leaves the previous tint.
                ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, tintRes)))
            }
        }
        catch (e: Exception)
        {
        }
    }

    /**
     * The listener is kept in a field so the same instance goes to register and unregister;
     * SharedPreferences holds listeners only weakly, so the field also keeps it alive.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode")
            {
                applyTheme()
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SharedPrefer.getPreferences(context)
            ?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)
            ?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}

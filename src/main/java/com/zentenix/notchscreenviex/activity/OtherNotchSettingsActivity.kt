package com.zentenix.notchscreenviex.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import app.notch2.NotchLayout
import app.notch2.QuickToggleHelper
import app.recorder.AnimationTracker
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.SharedPrefer
import kotlinx.coroutines.launch

/**
 * Other notch settings: the app's theme (light, dark or the system's), notch in landscape, hiding
 * the notch pop-ups in game mode, the extra notch width that lets two live activities share the
 * island and hiding the notch while unused. Each switch saves its setting and then brings the
 * live notch in line.
 */
class OtherNotchSettingsActivity : AppCompatActivity() {
    val backButton: LinearLayout by lazy { findViewById(R.id.backButton) }
    val scrollView: NestedScrollView by lazy { findViewById(R.id.nestedScrollView) }
    val landscapeSwitch: ImageView by lazy { findViewById(R.id.imgSwitchLandscape) }
    val gameModeSwitch: ImageView by lazy { findViewById(R.id.imgSwitchHideNotificationGameMode) }
    val extraWidthSwitch: ImageView by lazy { findViewById(R.id.imgSwitchAutoExpandSmallNotch) }
    val autoHideSwitch: ImageView by lazy { findViewById(R.id.imgSwitchAutohide) }
    val landscapeLayout: View by lazy { findViewById(R.id.linLandscapeControl) }
    val gameModeLayout: View by lazy { findViewById(R.id.linGamemode) }
    val themeLayout: View by lazy { findViewById(R.id.linAppThemeControl) }
    val twoNotchLayout: View by lazy { findViewById(R.id.linDoubleNotch) }

    /** Each theme's row, its tick and the mode SharedPrefer stores (3: follow the system). */
    private val themeModes = listOf(
        Triple(R.id.layoutStyleLightMode, R.id.imgSelectLightMode, AppCompatDelegate.MODE_NIGHT_NO),
        Triple(R.id.layoutStyleDarkMode, R.id.imgSelectDarkMode, AppCompatDelegate.MODE_NIGHT_YES),
        Triple(R.id.layoutStyleSystemThemeMode, R.id.imgSelectSystemThemeMode, 3),
    )

    /**
     * The accepted "highlight_layout_name" extras; onCreate scrolls to and pulses the matching
     * row, a value without a row on this screen highlights nothing.
     */
    companion object {
        val landscapeHighlight: String = "landscape_highlight"
        val darkThemeHighlight: String = "dark_theme_highlight"
        val gameModeHighlight: String = "game_mode_highlight"
        val twoNotchHighlight: String = "two_notch_highlight"

        fun getLandscapeLayoutName(): String = landscapeHighlight
        fun getDarkThemeLayoutName(): String = darkThemeHighlight
        fun getGameModeLayoutName(): String = gameModeHighlight
        fun getTwoNotchLayoutName(): String = twoNotchHighlight
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_notch_settings)
        QuickToggleHelper.applyStatusBarTheme(this)
        MyAppIsland.logAnalyticsEvent(this, "OtherNotchSettingsScreen", "Opened")
        backButton.setOnClickListener { onBackPressed() }
        AnimationTracker.attachPressFeedback(backButton)

        setSwitch(landscapeSwitch, NotchPreferences.isShowNotchInLandscape(this))
        setSwitch(gameModeSwitch, NotchPreferences.isHideNotifInGameMode(this))
        setSwitch(extraWidthSwitch, NotchPreferences.isAutoSmallNotchExpand(this))
        setSwitch(autoHideSwitch, NotchPreferences.isAutoHideAtUnused(this))

        // The overlay is laid out again so the notch shows or hides in the current rotation.
        landscapeSwitch.setOnClickListener {
            val enabled = !NotchPreferences.isShowNotchInLandscape(this)
            NotchPreferences.setShowNotchInLandscape(this, enabled)
            setSwitch(landscapeSwitch, enabled)
            lifecycleScope.launch { restartOverlayService() }
        }
        gameModeSwitch.setOnClickListener {
            val enabled = !NotchPreferences.isHideNotifInGameMode(this)
            NotchPreferences.setHideSmallBigNotifInGameMode(this, enabled)
            setSwitch(gameModeSwitch, enabled)
        }
        // The live notch is widened or shrunk back to match the new setting.
        extraWidthSwitch.setOnClickListener {
            val enabled = !NotchPreferences.isAutoSmallNotchExpand(this)
            NotchPreferences.setAutoSmallNotchExpand(this, enabled)
            setSwitch(extraWidthSwitch, enabled)
            lifecycleScope.launch { syncNotchWidth() }
        }
        autoHideSwitch.setOnClickListener {
            val enabled = !NotchPreferences.isAutoHideAtUnused(this)
            NotchPreferences.setAutoHideAtUnused(this, enabled)
            setSwitch(autoHideSwitch, enabled)
        }

        showThemeSelection()
        for ((row, _, mode) in themeModes) findViewById<View>(row).setOnClickListener { selectTheme(mode) }

        try {
            when (intent.getStringExtra("highlight_layout_name")) {
                landscapeHighlight -> highlightView(landscapeLayout)
                gameModeHighlight -> highlightView(gameModeLayout)
                darkThemeHighlight -> highlightView(themeLayout)
                twoNotchHighlight -> highlightView(twoNotchLayout)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Saves the theme; the app's themed views follow the stored mode at once, and screens that
     * read QuickToggleHelper.savedState apply it again when they come back.
     */
    private fun selectTheme(mode: Int) {
        SharedPrefer.setCurrentThemeMode(this, mode)
        QuickToggleHelper.savedState = true
        MyAppIsland.logAnalyticsEvent(this, "OtherNotchSettingsScreen", "Theme_$mode")
        QuickToggleHelper.applyStatusBarTheme(this)
        showThemeSelection()
    }

    private fun showThemeSelection() {
        val current = SharedPrefer.getCurrentThemeMode(this)
        for ((_, tick, mode) in themeModes) {
            findViewById<ImageView>(tick).setImageResource(if (mode == current) R.drawable.tick_blue else R.drawable.untick_blue)
        }
    }

    fun setSwitch(view: ImageView?, on: Boolean) {
        view?.setImageResource(if (on) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }

    /**
     * Posting defers the scroll and pulse until the scroll view has been laid out.
     */
    fun highlightView(viewToHighlight: View) {
        scrollView.post { scrollView.playHighlightAnimation(viewToHighlight) }
    }

    /**
     * Passes the application context rather than the activity.
     */
    private suspend fun showOverlayOnStart(otherNotchSettingsActivity: OtherNotchSettingsActivity) {
        NotchLayout.showOverlay(otherNotchSettingsActivity.applicationContext)
    }
}

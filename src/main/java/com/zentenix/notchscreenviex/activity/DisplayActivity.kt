package com.zentenix.notchscreenviex.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import app.notch2.WeatherIslandManager
import app.notch2.IslandPrefs
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener

class DisplayActivity : AppCompatActivity() {

    companion object {
        /** Set by screens opened from the display settings (e.g. notch colour by app). */
        private var flag = false

        fun setFlag(value: Boolean) {
            flag = value
        }
    }

    // Switches and colour rows of the notch border, big notch border and flashy border.
    val borderToggleOff by lazy { findViewById<ImageView>(R.id.imgSwitchNotchBorder) }
    val colorLayoutA by lazy { findViewById<View>(R.id.layoutBorderColor) }
    val borderColorImage by lazy { findViewById<ImageView>(R.id.imgBorderColor) }
    val eighthIcon by lazy { findViewById<ImageView>(R.id.imgSwitchBigNotchBorder) }
    val colorLayoutB by lazy { findViewById<View>(R.id.layoutBigNotchBorderColor) }
    val expandedBorderColorImage by lazy { findViewById<ImageView>(R.id.imgBigNotchBorderColor) }
    val tenthIcon by lazy { findViewById<ImageView>(R.id.imgSwitchFlashyBorder) }
    val switchLayout_on by lazy { findViewById<View>(R.id.layoutFlashyBorderColor) }
    val flashyBorderColorImage by lazy { findViewById<ImageView>(R.id.imgFlashyBorderColor) }

    /**
     * The picked colour becomes the notch text/accent colour (AppPreferences.getAccentColor reads
     * the same value), which the island's wave and icons use.
     */
    fun applyWaveColor(color: String) {
        AppPreferences.setNotchTextColor(applicationContext, color)
        lifecycleScope.launch { applyNotchStyle() }
    }

    /** The picked colour becomes the notch border colour; its row shows it. */
    fun applyBorderColor(color: String) {
        AppPreferences.saveString(applicationContext, "notchBorderColorKey", color)
        borderColorImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        lifecycleScope.launch { applyNotchStyle() }
    }

    /** The picked colour becomes the big (expanded) notch border colour; its row shows it. */
    fun setExpandedColor(color: String) {
        AppPreferences.saveString(applicationContext, "notchExpandedBorderColorKey", color)
        expandedBorderColorImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        lifecycleScope.launch { applyNotchStyle() }
    }

    /** The picked colour becomes the flashy border colour; its row shows it. */
    fun setFlashyColor(color: String) {
        AppPreferences.saveString(applicationContext, "flashyBorderColorKey", color)
        flashyBorderColorImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        lifecycleScope.launch { applyNotchStyle() }
    }

    /** Re-applies the saved notch settings to the live island while the service runs. */
    suspend fun applyNotchStyle() {
        try {
            if (MyAccesibilityService.isConnected() && MyAccesibilityService.getInstance() != null) {
                IslandPrefs.refreshIsland(applicationContext)
            }
        } catch (e: Exception) {
        }
    }

    /** Tints the notch colour row with the saved notch colour ("#000000" when unset). */
    fun applyNotchBackground() {
        try {
            val notchColor = AppPreferences.getString(applicationContext, "NotchColor", "#000000")
            findViewById<ImageView>(R.id.imgBackColor)?.setColorFilter(Color.parseColor(notchColor), PorterDuff.Mode.SRC_IN)
        } catch (e: Exception) {
        }
    }

    private class ColorPickerListener(
        private val activity: DisplayActivity
    ) : ColorPickerDialogListener {
        /**
         * Any exception while formatting or applying the color is dropped, so a bad pick leaves
         * the previous wave color in place.
         */
        override fun onColorSelected(position: Int, color: Int) {
            try {
                @SuppressLint("DefaultLocale")
                val str = String.format("#%08X", color)
                activity.applyWaveColor(str)
            } catch (e: Exception) {
            }
        }

        override fun onDialogDismissed(color: Int) {
        }
    }

    private fun refreshUiCoroutine(lifecycleScope: LifecycleCoroutineScope) {
        lifecycleScope.launch {
            applyNotchStyle()
        }
    }

    /**
     * Flips the stored "isNotchBorderEnabled" flag and updates the switch image and color row to
     * match. The flag is read and written on Dispatchers.IO, while the views are touched back on
     * the caller's dispatcher. A missing flag counts as false, so the first call turns the border
     * on.
     */
    private suspend fun toggleBorderCoroutine() {
        val isNotchBorderEnabled = withContext(Dispatchers.IO) {
            AppPreferences.getBoolean(applicationContext, "isNotchBorderEnabled", false)
        }

        if (isNotchBorderEnabled) {
            borderToggleOff.setImageResource(R.drawable.switch_off_new)
            withContext(Dispatchers.IO) {
                AppPreferences.saveBoolean(applicationContext, "isNotchBorderEnabled", false)
            }
            colorLayoutA.visibility = View.INVISIBLE
        } else {
            borderToggleOff.setImageResource(R.drawable.switch_on_new)
            withContext(Dispatchers.IO) {
                AppPreferences.saveBoolean(applicationContext, "isNotchBorderEnabled", true)
            }
            colorLayoutA.visibility = View.VISIBLE
        }

        // When no border color is stored, "#FFFF00FF" is used. Color.parseColor throws on a
        // malformed stored string, and nothing here catches it.
        val notchBorderColorKey = withContext(Dispatchers.IO) {
            AppPreferences.getString(this@DisplayActivity, "notchBorderColorKey", "#FFFF00FF")
        }
        borderColorImage.setColorFilter(Color.parseColor(notchBorderColorKey), PorterDuff.Mode.SRC_IN)

        applyNotchBackground()

        try {
            // The island is refreshed only while the accessibility service is connected and has an
            // instance. Any exception from that check or the refresh is swallowed, so the local
            // style update below still runs.
            val myAccesibilityService = MyAccesibilityService
            if (myAccesibilityService.isConnected() && myAccesibilityService.getInstance() != null) {
                // Remaining parameters keep their default values
                IslandPrefs.refreshIsland(applicationContext)
            }
        } catch (e: Exception) {
        }
        applyNotchStyle()
    }

    private suspend fun runPermissionCheckCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

    private suspend fun runPermissionRetryCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

    private suspend fun runStartupCheckCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

    private suspend fun runStartupRetryCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

    private suspend fun runOverlayCheckCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

    private suspend fun runOverlayRetryCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

    private suspend fun runServiceCheckCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

        private suspend fun prepareIslandAndWeather() {
            val appContext = applicationContext
            IslandPrefs.setAutoNotchDisappearDuration(appContext)
            WeatherIslandManager.fetchWeather(this)


        }

        private suspend fun refreshWeather() {
            WeatherIslandManager.fetchWeather(this)

        }

        private suspend fun refreshWeatherAgain() {
            WeatherIslandManager.fetchWeather(this)

        }

        private fun enableBigNotchBorder() {
            AppPreferences.saveBoolean(applicationContext, "isBigNotchBorderEnabled", true)
        }

        private fun disableBigNotchBorder() {
            AppPreferences.saveBoolean(applicationContext, "isBigNotchBorderEnabled", false)
        }

        fun getExpandedBorderColor(): String {
            return AppPreferences.getString(this,
                "notchExpandedBorderColorKey",
                "#FFFF00FF"
            )
        }

        /** Saves the picked big notch border colour, tints its row and re-applies the notch style. */
        fun setExpandedBorderColor(color: String) {
            AppPreferences.saveString(applicationContext, "notchExpandedBorderColorKey", color)
            expandedBorderColorImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
            lifecycleScope.launch { applyNotchStyle() }
        }

        /** Saves the picked notch border colour, tints its row and re-applies the notch style. */
        fun setBorderColor(color: String) {
            AppPreferences.saveString(applicationContext, "notchBorderColorKey", color)
            borderColorImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
            lifecycleScope.launch { applyNotchStyle() }
        }

        /** Saves the picked flashy border colour, tints its row and re-applies the notch style. */
        fun setFlashyBorderColor(color: String) {
            AppPreferences.saveString(applicationContext, "flashyBorderColorKey", color)
            flashyBorderColorImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
            lifecycleScope.launch { applyNotchStyle() }
        }

        /** Saves the picked notch background colour, tints its row and re-applies the notch style. */
        fun setNotchColor(color: String) {
            AppPreferences.saveString(applicationContext, "NotchColor", color)
            applyNotchBackground()
            lifecycleScope.launch { applyNotchStyle() }
        }

        private fun isBigNotchBorderEnabled() : Boolean {
            return AppPreferences.getBoolean(applicationContext, "isBigNotchBorderEnabled", false)
        }

        /**
         * Flips the big notch border setting: an enabled border is turned off and its color row
         * hidden, a disabled one is turned on and the row shown.
         */
        private suspend fun updateSwitchAndBorder() {
            // UI update karein
            val isBigNotchBorder = withContext(Dispatchers.IO) { isBigNotchBorderEnabled() }
            // The branch keys on the value read before the toggle, so the icon set here shows the
            // new state, not the old one.
            if (isBigNotchBorder) {
                eighthIcon.setImageResource(R.drawable.switch_off_new)
                withContext(Dispatchers.IO) { disableBigNotchBorder() }
                colorLayoutB.visibility = View.INVISIBLE
            } else {
                eighthIcon.setImageResource(R.drawable.switch_on_new)
                withContext(Dispatchers.IO) { enableBigNotchBorder() }
                colorLayoutB.visibility = View.VISIBLE
            }

            // The stored color is handed to Color.parseColor, which throws on a malformed string;
            // the default "#FFFF00FF" uses the #AARRGGBB form.
            val colorExpandedBorder = withContext(Dispatchers.IO) { getExpandedBorderColor() }
            expandedBorderColorImage.setColorFilter(Color.parseColor(colorExpandedBorder), PorterDuff.Mode.SRC_IN)

            applyNotchBackground()

            // Exceptions from the service check are swallowed, so a failure here never stops
            // applyNotchStyle below from running.
            try {
                // The duration is reapplied only while the notch is showing and the service
                // instance exists.
                if (MyAccesibilityService.isConnected() && MyAccesibilityService.getInstance() != null) {
                    IslandPrefs.setAutoNotchDisappearDuration(applicationContext)

                }
            } catch (e: Exception) {

            }

            applyNotchStyle()
        }






        /**
         * Same toggle pattern as the big border, but the island state is refreshed only when
         * turning the flashy border on and the service instance exists.
         */
        private suspend fun toggleFlashyBorder() {
            if (!NotchPreferences.isFlashyBorderEnabled(this)) {
                tenthIcon.setImageResource(R.drawable.switch_on_new)

                AppSettings.setFlashyBorderEnabled(this, true)
                switchLayout_on.visibility =
                    View.VISIBLE
                try {
                    val notch = MyAccesibilityService.getInstance()
                    if (notch != null) {
                        IslandPrefs.refreshIslandState()
                    }
                } catch (e: Exception) {

                }

            } else {
                tenthIcon.setImageResource(R.drawable.switch_off_new)
                AppSettings.setFlashyBorderEnabled(this, false)
                switchLayout_on.visibility = View.INVISIBLE

            }

            // Color update karein
            val colorFlashyBorder = AppPreferences.getString(this, "flashyBorderColorKey", "#FFFFFF00")
            flashyBorderColorImage.setColorFilter(Color.parseColor(colorFlashyBorder), PorterDuff.Mode.SRC_IN)

            // Runs in both branches, after the flag is saved, so a visible notch picks up the new
            // setting.
            try {
                if (MyAccesibilityService.isConnected() && MyAccesibilityService.getInstance() != null) {
                    IslandPrefs.setAutoNotchDisappearDuration(applicationContext)

                }
            } catch (e: Exception) {

            }


        }


}

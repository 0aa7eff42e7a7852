package com.zentenix.notchscreenviex.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import app.notch2.WeatherIslandManager
import notch.IslandPrefs
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DisplayActivity : AppCompatActivity() {

    private class ColorPickerListener(
        private val activity: DisplayActivity
    ) : xc.ColorPickerListener {
        /**
         * Any exception while formatting or applying the color is dropped, so a bad pick leaves
         * the previous wave color in place.
         */
        override fun onColorChanged(position: Int, color: Int) {
            try {
                @SuppressLint("DefaultLocale")
                val str = String.format("#%08X", color)
                activity.applyWaveColor(str)
            } catch (e: Exception) {
            }
        }

        override fun onColorPreview(color: Int) {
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
}

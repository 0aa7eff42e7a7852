package com.zentenix.notchscreenviex.activity

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.notch2.QuickToggleHelper
import app.notch2.WeatherIslandManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.weatherpkgs.WeatherController
import kotlinx.coroutines.launch
import viewbinding.ActivityWeatherBinding

/**
 * Weather island settings: the main switch turns the weather in the notch on or off, asking for
 * location access first while the location is detected automatically.
 */
class WeatherActivity : BaseActivity() {

    var binding: ActivityWeatherBinding? = null
        private set

    val controller = WeatherController()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityWeatherBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root)
        QuickToggleHelper.applyStatusBarTheme(this)
        MyAppIsland.logAnalyticsEvent(this, "WeatherScreen", "ScreenOpen")
        binding.backButton.setOnClickListener { onBackPressed() }

        binding.imgSwitchWeather.setChecked(NotchPreferences.isWeatherInNotch(this))
        binding.imgSwitchWeather.setOnCheckedChangeListener { checked ->
            if (checked && controller.needsAccess(this)) {
                lifecycleScope.launch(block = switchOffCoroutine(this))
            } else {
                lifecycleScope.launch(block = switchUpdateCoroutine(this, checked, binding))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch(block = reloadWeatherCoroutine(this))
    }

    /** Switches the weather island off and hides it. */
    suspend fun clearWeather() {
        NotchPreferences.setWeatherInNotch(this, false)
        WeatherIslandManager.fetchWeather(applicationContext)
    }

    /** Location access was refused, so weather stays off. */
    fun onAccessDenied() {
        lifecycleScope.launch(block = clearSwitchCoroutine(this))
    }
}

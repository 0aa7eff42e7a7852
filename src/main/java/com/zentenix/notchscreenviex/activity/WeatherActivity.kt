package com.zentenix.notchscreenviex.activity

import android.os.Bundle
import android.app.Dialog
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CityLocationAdapter
import app.geo.weather.GeocodingRepository
import app.island.weather.ApiProvider
import com.zentenix.notchscreenviex.Models.CityLocation
import com.zentenix.notchscreenviex.R
import java.util.Locale
import androidx.lifecycle.lifecycleScope
import app.notch2.QuickToggleHelper
import app.notch2.WeatherIslandManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.weatherpkgs.WeatherController
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import viewbinding.ActivityWeatherBinding

/**
 * Weather island settings: the main switch turns the weather in the notch on or off, asking for
 * location access first while the location is detected automatically. The location is the
 * current one or a searched city; the units, the refresh icon, the small notch's weather and its
 * animation, and hiding the weather while a notification shows are saved as they are picked.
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

        binding.searchCity.setOnClickListener { showCitySearch() }

        binding.imgSwitchWeather.setChecked(NotchPreferences.isWeatherInNotch(this))
        showSettings(binding)
        binding.changeTemperatureFormat.setOnClickListener {
            NotchPreferences.setWeatherTemperatureFormat(this, 1 - NotchPreferences.getWeatherTemperatureFormat(this))
            onSettingChanged(binding)
        }
        binding.changeTimeFormat.setOnClickListener {
            NotchPreferences.setWeatherTimeFormat(this, 1 - NotchPreferences.getWeatherTime12or24Format(this))
            onSettingChanged(binding)
        }
        binding.switchshowrefreshIcon.setOnCheckedChangeListener { checked ->
            NotchPreferences.setShowWeatherRefreshIcon(this, checked)
            onSettingChanged(binding)
        }
        binding.switchEnableWeatherInSmallNotch.setOnCheckedChangeListener { checked ->
            NotchPreferences.setSmallNotchWeatherEnabled(this, checked)
            onSettingChanged(binding)
        }
        for ((button, animated) in listOf(binding.btnSmallAnimationOn to true, binding.btnSmallAnimationOff to false)) {
            button.setOnClickListener {
                NotchPreferences.setSmallWeatherLottie(this, animated)
                onSettingChanged(binding)
            }
        }
        for ((button, hide) in listOf(binding.btnHideOnNotificationOn to true, binding.btnHideOnNotificationOff to false)) {
            button.setOnClickListener {
                AppSettings.setHideWeatherWithNotification(this, hide)
                onSettingChanged(binding)
            }
        }
        // The current location needs location access while the weather is on; a refusal turns
        // the weather off as the main switch does.
        binding.currentLocation.setOnCheckedChangeListener { checked ->
            NotchPreferences.setWeatherAutoDetect(this, checked)
            if (checked && NotchPreferences.isWeatherInNotch(this) && controller.needsAccess(this)) {
                lifecycleScope.launch(block = switchOffCoroutine(this))
            } else {
                onSettingChanged(binding)
                // fetchWeather keeps weather already loaded; the newly chosen place's is fetched here.
                if (WeatherIslandManager.weatherManager?.isDataLoaded() == true) WeatherIslandManager.launchWeatherFetch(applicationContext)
            }
        }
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

    /** The saved choices on their rows. */
    private fun showSettings(binding: ActivityWeatherBinding) {
        binding.temperature.text = getString(
            if (NotchPreferences.getWeatherTemperatureFormat(this) == 1) R.string.weather_fahrenheit else R.string.weather_celsius
        )
        binding.time.text = getString(
            if (NotchPreferences.getWeatherTime12or24Format(this) == 0) R.string.weather_12_hours else R.string.weather_24_hours
        )
        binding.switchshowrefreshIcon.setChecked(NotchPreferences.isWeatherRefreshIconShown(this))
        binding.switchEnableWeatherInSmallNotch.setChecked(NotchPreferences.isSmallNotchWeatherEnabled(this))
        binding.currentLocation.setChecked(NotchPreferences.isWeatherAutoDetect(this))
        binding.txtActSelectedLoc.text = if (NotchPreferences.isWeatherAutoDetect(this)) "" else NotchPreferences.getWeatherManualLocation(this, "")
        val animated = NotchPreferences.isSmallWeatherLottieEnabled(this)
        binding.imgSmallAnimationOn.setImageResource(if (animated) R.drawable.tick_blue else R.drawable.untick_blue)
        binding.imgSmallAnimationOff.setImageResource(if (animated) R.drawable.untick_blue else R.drawable.tick_blue)
        val hide = NotchPreferences.isHideWeatherWithNotification(this)
        binding.imgHideOnNotificationOn.setImageResource(if (hide) R.drawable.tick_blue else R.drawable.untick_blue)
        binding.imgHideOnNotificationOff.setImageResource(if (hide) R.drawable.untick_blue else R.drawable.tick_blue)
    }

    /** A choice was saved: the rows show it and the island's weather is read again. */
    private fun onSettingChanged(binding: ActivityWeatherBinding) {
        showSettings(binding)
        lifecycleScope.launch(block = loadWeatherCoroutine(this))
    }

    /** Switches the weather island off and hides it. */
    suspend fun clearWeather() {
        NotchPreferences.setWeatherInNotch(this, false)
        WeatherIslandManager.fetchWeather(applicationContext)
    }

    /**
     * The city search: places matching the typed name come from the geocoding service, and the
     * picked one becomes the weather location.
     */
    fun showCitySearch() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.weather_dialog_select_city)
        val adapter = CityLocationAdapter(this, true, false) { city ->
            city ?: return@CityLocationAdapter
            dialog.dismiss()
            val binding = binding ?: return@CityLocationAdapter
            lifecycleScope.launch(block = locationSwitchCoroutine(this, city, binding))
            binding.txtActSelectedLoc.text = city.location
            binding.currentLocation.setChecked(false)
        }
        dialog.findViewById<RecyclerView>(R.id.rvSearchCity).apply {
            layoutManager = LinearLayoutManager(this@WeatherActivity)
            this.adapter = adapter
        }
        val geocoding = GeocodingRepository(ApiProvider.geocodingApi())
        var searchJob: Job? = null
        dialog.findViewById<EditText>(R.id.edtSearchCity).doAfterTextChanged { text ->
            searchJob?.cancel()
            searchJob = lifecycleScope.launch {
                geocoding.searchLocations(text?.toString(), Locale.getDefault().language).onSuccess { places ->
                    adapter.submitLocations(places.map {
                        CityLocation(it.address?.city ?: it.displayName, it.displayName, it.latitude, it.longitude, false)
                    })
                }
            }
        }
        dialog.show()
    }

    /** Location access was refused, so weather stays off. */
    fun onAccessDenied() {
        lifecycleScope.launch(block = clearSwitchCoroutine(this))
    }
}

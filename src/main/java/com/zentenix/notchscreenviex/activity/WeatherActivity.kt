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

        binding.searchCity.setOnClickListener { showCitySearch() }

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
            lifecycleScope.launch { controller.selectLocation(this@WeatherActivity, city) { binding?.imgSwitchWeather?.setChecked(it) } }
        }
        dialog.findViewById<RecyclerView>(R.id.rvSearchCity).apply {
            layoutManager = LinearLayoutManager(this@WeatherActivity)
            this.adapter = adapter
        }
        val geocoding = GeocodingRepository(ApiProvider.geocodingApi())
        dialog.findViewById<EditText>(R.id.edtSearchCity).doAfterTextChanged { text ->
            lifecycleScope.launch {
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

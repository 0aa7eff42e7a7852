/*
 * Builds a coroutine body that asks the activity's controller to select the given location, then
 * sets the switch to the checked state its callback reports.
 */
package com.zentenix.notchscreenviex.activity

import com.zentenix.notchscreenviex.Models.CityLocation
import kotlinx.coroutines.CoroutineScope
import viewbinding.ActivityWeatherBinding

internal fun locationSwitchCoroutine(
    activity: WeatherActivity,
    location: CityLocation,
    binding: ActivityWeatherBinding
): suspend CoroutineScope.() -> Unit = {
    activity.controller.selectLocation(activity, location) { checked ->
        binding.imgSwitchWeather.setChecked(checked)
    }
}

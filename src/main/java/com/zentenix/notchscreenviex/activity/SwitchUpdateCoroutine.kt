/*
 * Passes the requested enabled flag to the controller and sets the switch from the reported state,
 * using a binding passed in directly.
 */
package com.zentenix.notchscreenviex.activity

import kotlinx.coroutines.CoroutineScope
import viewbinding.ActivityWeatherBinding

internal fun switchUpdateCoroutine(
    activity: WeatherActivity,
    enabled: Boolean,
    binding: ActivityWeatherBinding
): suspend CoroutineScope.() -> Unit = {
    activity.controller.setEnabled(activity, enabled) { checked ->
        binding.imgSwitchWeather.setChecked(checked)
    }
}

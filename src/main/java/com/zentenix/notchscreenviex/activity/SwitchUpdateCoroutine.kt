package com.zentenix.notchscreenviex.activity

import kotlinx.coroutines.CoroutineScope
import viewbinding.SwitchBinding

/**
 * Passes the requested state to the controller and shows the checked value it reports.
 */
internal fun switchUpdateCoroutine(
    activity: WeatherActivity,
    enabled: Boolean,
    binding: SwitchBinding
): suspend CoroutineScope.() -> Unit = {
    activity.controller.setEnabled(activity, enabled) { checked ->
        binding.weatherSwitch.setChecked(checked)
    }
}

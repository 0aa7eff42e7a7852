/*
 * Asks the controller to enable the feature, then sets the switch to the reported checked state if
 * a binding exists.
 */
package com.zentenix.notchscreenviex.activity

import kotlinx.coroutines.CoroutineScope

internal fun showSwitchCoroutine(activity: WeatherActivity): suspend CoroutineScope.() -> Unit = {
    activity.controller.setEnabled(activity, true) { checked ->
        activity.binding?.imgSwitchWeather?.setChecked(checked)
    }
}

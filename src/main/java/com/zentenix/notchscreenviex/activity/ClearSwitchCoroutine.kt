/*
 * Clears the activity's weather, then unchecks the weather switch if the binding still exists.
 */
package com.zentenix.notchscreenviex.activity

import kotlinx.coroutines.CoroutineScope

internal fun clearSwitchCoroutine(activity: WeatherActivity): suspend CoroutineScope.() -> Unit = {
    activity.clearWeather()
    activity.binding?.imgSwitchWeather?.setChecked(false)
}

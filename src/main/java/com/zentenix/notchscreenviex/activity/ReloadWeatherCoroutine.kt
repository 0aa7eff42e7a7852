/*
 * Builds the same fetch as the load coroutine by passing the activity to
 * WeatherIslandManager.fetchWeather.
 */
package com.zentenix.notchscreenviex.activity

import kotlinx.coroutines.CoroutineScope
import app.notch2.WeatherIslandManager

internal fun reloadWeatherCoroutine(activity: WeatherActivity): suspend CoroutineScope.() -> Unit = {
    WeatherIslandManager.fetchWeather(activity)
}

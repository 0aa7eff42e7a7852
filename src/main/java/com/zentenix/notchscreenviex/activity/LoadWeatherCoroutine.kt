/*
 * Builds a coroutine body that passes the activity to WeatherIslandManager.fetchWeather.
 */
package com.zentenix.notchscreenviex.activity

import kotlinx.coroutines.CoroutineScope
import app.notch2.WeatherIslandManager

internal fun loadWeatherCoroutine(activity: WeatherActivity): suspend CoroutineScope.() -> Unit = {
    WeatherIslandManager.fetchWeather(activity)
}

/*
 * Fetches weather with the accessibility service's context instead of an activity, so it takes no
 * activity argument.
 */
package com.zentenix.notchscreenviex.activity

import kotlinx.coroutines.CoroutineScope
import app.notch2.WeatherIslandManager
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal fun refreshWeatherCoroutine(): suspend CoroutineScope.() -> Unit = {
    WeatherIslandManager.fetchWeather(MyAccesibilityService.serviceContext())
}

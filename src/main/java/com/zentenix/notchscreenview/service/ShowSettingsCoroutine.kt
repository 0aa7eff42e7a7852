/*
 * Marks the weather island as loading if its manager exists, then starts a weather fetch with the
 * service's application context.
 */
package com.zentenix.notchscreenview.service

import app.notch2.WeatherIslandManager
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal fun showSettingsCoroutine(service: MyAccesibilityService) {
    WeatherIslandManager.weatherManager?.updateLoading(true)
    WeatherIslandManager.launchWeatherFetch(service.applicationContext)
}

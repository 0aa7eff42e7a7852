package com.zentenix.notchscreenview.service

import core.WeatherController

/**
 * Marks weather as loading before the fetch starts; the weather manager may be null, and then only
 * the fetch runs.
 */
internal fun showSettingsCoroutine(service: MyAccesibilityService) {
    WeatherController.weatherManager?.updateLoading(true)
    WeatherController.launchWeatherFetch(service.applicationContext)
}

/*
 * Flags weather as loading, if a manager exists, then launches a weather fetch.
 */
package com.zentenix.notchscreenviex.service

import app.notch2.WeatherIslandManager

suspend fun MyAccesibilityService.showOverlayCoroutine() {
    WeatherIslandManager.weatherManager?.updateLoading(true)
    WeatherIslandManager.launchWeatherFetch(applicationContext)
}

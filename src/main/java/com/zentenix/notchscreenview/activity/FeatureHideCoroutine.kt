package com.zentenix.notchscreenview.activity

import app.notch2.WeatherIslandManager

/**
 * Nothing is hidden here; the body only fetches weather.
 */
suspend fun DisplayActivity.hideFeature() {
    WeatherIslandManager.fetchWeather(this)
}

package com.zentenix.notchscreenview.activity

import app.notch2.WeatherIslandManager

/**
 * Nothing is toggled here; the body only fetches weather.
 */
suspend fun DisplayActivity.toggleExpanded() {
    WeatherIslandManager.fetchWeather(this)
}

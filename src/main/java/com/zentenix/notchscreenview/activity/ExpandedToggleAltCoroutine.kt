package com.zentenix.notchscreenview.activity

import app.notch2.WeatherIslandManager

/**
 * Same as toggleExpanded: one weather fetch.
 */
suspend fun DisplayActivity.toggleExpandedAlt() {
    WeatherIslandManager.fetchWeather(this)
}

/*
 * Only asks WeatherIslandManager to fetch weather, passing this activity as argument.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.WeatherIslandManager
import com.zentenix.notchscreenviex.activity.DisplayActivity

suspend fun DisplayActivity.syncFeature() {
    WeatherIslandManager.fetchWeather(this)
}

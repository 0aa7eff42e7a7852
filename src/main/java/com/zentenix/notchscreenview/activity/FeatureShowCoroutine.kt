/*
 * Single call to WeatherIslandManager.fetchWeather with this activity; nothing else runs.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.WeatherIslandManager
import com.zentenix.notchscreenviex.activity.DisplayActivity

suspend fun DisplayActivity.showFeature() {
    WeatherIslandManager.fetchWeather(this)
}

/*
 * Applies the stored notch state with the application context first, then starts the weather fetch
 * for this activity, with no service checks.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.NotchStateStore
import app.notch2.WeatherIslandManager
import com.zentenix.notchscreenviex.activity.DisplayActivity

suspend fun DisplayActivity.syncFeatureAlt() {
    NotchStateStore.applyNotchState(applicationContext) // Refresh notch state
    WeatherIslandManager.fetchWeather(this)          // Fetch weather data
}

/*
 * Calls IslandAnimator.pauseMusicIfIdle and then fetches weather for the settings activity, in
 * that order.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.IslandAnimator
import app.notch2.WeatherIslandManager
import com.zentenix.notchscreenviex.activity.OtherNotchSettingsActivity

class ActivityTask(private val activity: OtherNotchSettingsActivity) {
    suspend fun run() {
        IslandAnimator.pauseMusicIfIdle()
        WeatherIslandManager.fetchWeather(activity)
    }
}

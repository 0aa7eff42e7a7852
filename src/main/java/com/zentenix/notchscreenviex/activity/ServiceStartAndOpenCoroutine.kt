/*
 * Pauses music when idle, then fetches weather with this activity as context.
 */
package com.zentenix.notchscreenviex.activity

import app.notch2.IslandAnimator
import app.notch2.WeatherIslandManager

suspend fun OtherNotchSettingsActivity.runServiceStartAndOpen() {
    val ctx = this
    IslandAnimator.pauseMusicIfIdle()
    WeatherIslandManager.fetchWeather(
        ctx,
    )
}

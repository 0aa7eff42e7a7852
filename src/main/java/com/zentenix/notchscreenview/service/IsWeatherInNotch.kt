/*
 * Reads the weather-in-notch preference from NotchPreferences using the context passed in at
 * construction.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal class IsWeatherInNotch(private val context: Context) {

    private suspend operator fun invoke(): Boolean {
        return NotchPreferences.isWeatherInNotch(context)
    }
}

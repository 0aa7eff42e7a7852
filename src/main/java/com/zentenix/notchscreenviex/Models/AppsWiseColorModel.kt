/*
 * Pairs an app's package, name and icon with a nullable dominant color integer.
 */
package com.zentenix.notchscreenviex.Models

import android.graphics.drawable.Drawable

data class AppsWiseColorModel(
    var appPackageName: String,
    var appName: String,
    var iconApp: Drawable?,
    val dominantColor: Int?
)

/*
 * Pairs an app and its icon with a dominant color Int, which may be null.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

data class AppsWiseColorModel(
    val appPackageName: String,
    val appName: String,
    val iconApp: Drawable?,
    val dominantColor: Int?
)

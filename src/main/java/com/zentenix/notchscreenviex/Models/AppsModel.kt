/*
 * Mutable package name, app name and optional icon for one app.
 */
package com.zentenix.notchscreenviex.Models

import android.graphics.drawable.Drawable

data class AppsModel(
    var packageName: String,
    var appName: String,
    var iconApp: Drawable? = null
)

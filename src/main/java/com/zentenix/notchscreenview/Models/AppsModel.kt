/*
 * Holds an app's package, name and optional icon in private mutable properties.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

data class AppsModel(
    private var packageName: String,
    private var appName: String,
    private var iconApp: Drawable? = null
)

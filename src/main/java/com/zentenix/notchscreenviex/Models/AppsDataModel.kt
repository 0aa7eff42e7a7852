/*
 * Mutable app entry with an optional icon and an enabled flag that starts false.
 */
package com.zentenix.notchscreenviex.Models

import android.graphics.drawable.Drawable

data class AppsDataModel(
    var packageName: String,
    var appName: String,
    var appIcon: Drawable? = null,
    var enabled: Boolean = false
)

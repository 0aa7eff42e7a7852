/*
 * An app row whose enabled flag is the only mutable field and starts off.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

data class AppsDataModel(
    val packageName: String,
    val appName: String,
    val appIcon: Drawable? = null,
    var enabled: Boolean = false
)

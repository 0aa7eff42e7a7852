/*
 * App entry whose edit flag, untyped edit icon and drawable icon start as false or null and stay
 * mutable.
 */
package com.zentenix.notchscreenviex.Models

import android.graphics.drawable.Drawable

data class AppItem(
    val appName: String,
    val packageName: String,
    var isQuickAppEditor: Boolean = false,
    var subAppEditIcon: Any? = null,
    var appIcon: Drawable? = null
)

/*
 * An immutable app entry with a name and package; the editor flag and both icons are optional.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

data class AppItem(
    val appName: String,
    val packageName: String,
    val isQuickAppEditor: Boolean = false,
    val subAppEditIcon: Any? = null,
    val appIcon: Drawable? = null,
)

/*
 * Looks up an installed package's application info through PackageManager and derives its label
 * and icon; a null package skips the lookup and leaves the icon null.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import android.graphics.drawable.Drawable

/** Resolves the label and icon of a package. */
fun appInfoLoader(context: Context, pkg: String?): Pair<String, Drawable?> {
    val pm = context.packageManager
    val info = pkg?.let {
        pm.getApplicationInfo(it, 0)
    }
    val name = info?.let { pm.getApplicationLabel(it) }.toString()
    val icon = info?.let { pm.getApplicationIcon(it) }
    return name to icon
}

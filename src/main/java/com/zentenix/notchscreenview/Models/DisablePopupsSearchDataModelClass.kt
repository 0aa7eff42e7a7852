/*
 * Holds names, icons and packages as read-only List views, with no mutating methods exposed.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

data class DisablePopupsSearchDataModelClass(
    val names: List<String>,
    val icons: List<Drawable>,
    val packages: List<String>
)

/*
 * Read-only name, icon and package lists, typed List rather than MutableList.
 */
package com.zentenix.notchscreenviex.Models

import android.graphics.drawable.Drawable

data class DisablePopupsSearchDataModelClass(
    val names: List<String>,
    val icons: List<Drawable>,
    val packages: List<String>
)

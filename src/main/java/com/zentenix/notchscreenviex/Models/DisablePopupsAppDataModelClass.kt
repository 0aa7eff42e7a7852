/*
 * Groups app names, icons and package strings in mutable lists; clear() empties all three
 * together, leaving the instance reusable.
 */
package com.zentenix.notchscreenviex.Models

import android.graphics.drawable.Drawable

data class DisablePopupsAppDataModelClass(
    val names: MutableList<String>,
    val icons: MutableList<Drawable>,
    val packages: MutableList<String>
) {
    fun clear() {
        names.clear()
        icons.clear()
        packages.clear()
    }
}

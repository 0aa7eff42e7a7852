/*
 * Groups three mutable lists of names, icons and package strings; clearAll empties all three in
 * one call.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

data class DisablePopupsAppDataModelClass(
    var names: MutableList<String>,
    var icons: MutableList<Drawable>,
    var packages: MutableList<String>
) {

    // Method to clear all lists
    fun clearAll() {
        names.clear()
        icons.clear()
        packages.clear()
    }
}

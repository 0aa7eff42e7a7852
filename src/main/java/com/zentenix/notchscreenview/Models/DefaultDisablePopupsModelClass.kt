/*
 * Pairs a package name with lists of channel ids, names and importance values; the list contents
 * remain mutable.
 */
package com.zentenix.notchscreenview.Models

data class DefaultDisablePopupsModelClass(
    val packageName: String,
    val channelsId: ArrayList<String>,
    val channelsName: ArrayList<String>,
    val importance: ArrayList<Int>
)

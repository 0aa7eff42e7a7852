/*
 * Holds a package name with three channel lists; only channelsId can be reassigned.
 */
package com.zentenix.notchscreenview.Models

data class DisablePopupsChannelModelClass(
    val packageName: String,
    var channelsId: ArrayList<String>,
    val channelsName: ArrayList<String>,
    val importance: ArrayList<Int>
)

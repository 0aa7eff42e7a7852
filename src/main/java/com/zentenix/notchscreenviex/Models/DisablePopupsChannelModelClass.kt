/*
 * Same shape as the default channel model, except that channelsId can be reassigned.
 */
package com.zentenix.notchscreenviex.Models

data class DisablePopupsChannelModelClass (
    val packageName: String,
    var channelsId: ArrayList<String>,
    val channelsName: ArrayList<String>,
    val importance: ArrayList<Int>
)

/*
 * Package notification channel data kept in separate lists of ids, names and importance values.
 */
package com.zentenix.notchscreenviex.Models

data class DefaultDisablePopupsModelClass (
    val packageName: String,
    val channelsId: ArrayList<String>,
    val channelsName: ArrayList<String>,
    val importance: ArrayList<Int>
)

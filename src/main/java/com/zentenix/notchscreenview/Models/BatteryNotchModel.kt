/*
 * One battery notch style: a fixed number, character and background with scales that default to 1,
 * plus a mutable dimension, selection flag and optional listener.
 */
package com.zentenix.notchscreenview.Models

import com.zentenix.notchscreenview.utils.OnSelectListener

data class BatteryNotchModel(
    val number: Int,
    val character: String,
    val background: String,
    val scaleX: Float = 1f,
    val scaleY: Float = 1f,
    var dimension: Float = 1.0F,
    var selected: Boolean = false,
    var update: OnSelectListener? = null
) {

}

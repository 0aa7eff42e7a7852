package com.zentenix.notchscreenviex.Models

import com.zentenix.notchscreenviex.utils.SelectionListener

/**
 * Scales default to 1f; selected and update are mutable yet affect equality.
 */
data class BatteryNotchModel(
    val number: Int,
    val character: String,
    val background: String,
    val scaleX: Float = 1f,
    val scaleY: Float = 1f,
    var dimension: Float = 1f,
    var selected: Boolean = false,
    var update: SelectionListener? = null
) {
    /** The character's drawn width per unit of height: its width-to-height ratio at its scaleX. */
    fun scale(): Float = dimension * scaleX
}

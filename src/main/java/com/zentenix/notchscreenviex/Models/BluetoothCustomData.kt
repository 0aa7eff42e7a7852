/*
 * Custom look given as an optional file, drawable resource or text, each defaulting to null.
 */
package com.zentenix.notchscreenviex.Models

import java.io.File

data class BluetoothCustomData(
    val file: File? = null,
    val drawableRes: Int? = null,
    val customText: String? = null
)

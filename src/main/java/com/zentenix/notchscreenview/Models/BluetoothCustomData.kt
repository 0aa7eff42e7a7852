package com.zentenix.notchscreenview.Models

import java.io.File

// Supports both a file and a drawable resource
data class BluetoothCustomData(
    val file: File? = null,
    val drawableRes: Int? = null,
    val customText: String? = null
)

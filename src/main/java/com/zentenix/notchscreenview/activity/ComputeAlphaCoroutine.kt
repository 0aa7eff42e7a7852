/*
 * Returns the adapter's accent colour with its alpha set to 25 of 255, about ten percent opacity.
 */
package com.zentenix.notchscreenview.activity

import androidx.core.graphics.ColorUtils
import app.adapters.ColorAdapter

class ComputeAlphaCoroutine(private val colorAdapter: ColorAdapter) {
    suspend fun run(): Int = ColorUtils.setAlphaComponent(colorAdapter.getAccentColor(), 25)
}

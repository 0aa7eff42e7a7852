/*
 * Returns the adapter's current color with its alpha set to 25 out of 255, giving a faint tint.
 */
package com.zentenix.notchscreenviex.activity

import androidx.core.graphics.ColorUtils
import app.adapters.ColorAdapter

private class TranslucentColorJob(private val adapter: ColorAdapter) {
    operator fun invoke(): Int {
        return ColorUtils.setAlphaComponent(adapter.color, 25)
    }
}

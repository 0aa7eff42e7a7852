/*
 * Picks a primary and a secondary text colour to suit a given background colour, returned as a
 * pair in that order.
 */
package com.zentenix.notchscreenview.activity

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import app.adapters.ColorAdapter

class ComputeTextColorCoroutine(
    private val backgroundColor: Int,
    private val colorAdapter: ColorAdapter
) {
    suspend fun run(): Pair<Int, Int> {
        // Perceived brightness of the background
        val isLightBackground = (0.299 * Color.red(backgroundColor) +
                0.587 * Color.green(backgroundColor) +
                0.114 * Color.blue(backgroundColor)) > 180.0

        // The background counts as light when the weighted sum tops 180: pure white scores 255 and
        // is light, while pure red scores about 76 and is dark. Light backgrounds get the accent
        // colour and translucent black; dark ones get translucent white (-1).
        val primary = if (isLightBackground) {
            ColorUtils.setAlphaComponent(colorAdapter.getAccentColor(), 190)
        } else {
            ColorUtils.setAlphaComponent(-1, 160)
        }

        val secondary = if (isLightBackground) {
            ColorUtils.setAlphaComponent(-16777216, 70)
        } else {
            ColorUtils.setAlphaComponent(-1, 110)
        }

        return primary to secondary
    }
}

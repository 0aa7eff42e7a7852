/*
 * Picks active and inactive overlay colors that contrast with a background color and returns them
 * as an (active, inactive) pair.
 */
package com.zentenix.notchscreenviex.activity

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import app.adapters.ColorAdapter

private class ContrastColorJob(
    private val color: Int,
    private val adapter: ColorAdapter
) {
    operator fun invoke(): Pair<Int, Int> {
        // Perceived luminance; light backgrounds get darker overlay colors
        val brightness = (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114)
        // Above 180 on the 0–255 scale (white gives 255, pure red about 76), the adapter's color
        // at alpha 190 is used; otherwise white at alpha 160.
        val active = if (brightness > 180) ColorUtils.setAlphaComponent(adapter.color, 190) else ColorUtils.setAlphaComponent(Color.WHITE, 160)
        val inactive = if (brightness > 180) ColorUtils.setAlphaComponent(Color.BLACK, 70) else ColorUtils.setAlphaComponent(
            Color.WHITE, 110)
        return active to inactive
    }
}

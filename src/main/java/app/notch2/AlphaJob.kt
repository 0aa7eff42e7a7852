/*
 * Returns the given color with its alpha component set to 0x7F, about half opacity.
 */
package app.notch2

import androidx.core.graphics.ColorUtils

suspend fun AlphaJob(colorInt: Int) =
    ColorUtils.setAlphaComponent(colorInt, 0x7F)

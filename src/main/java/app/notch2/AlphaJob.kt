package app.notch2

import graphics.ColorHelper

/**
 * Sets alpha to 0x7F (127), about 50% opacity, keeping the RGB channels.
 */
suspend fun AlphaJob(colorInt: Int) =
    ColorHelper.setAlpha(colorInt, 0x7F)

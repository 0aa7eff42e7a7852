package app.notch2

import androidx.core.graphics.ColorUtils

/**
 * Applies ColorUtils.setAlphaComponent with the fixed alpha 63 to the given value.
 */
suspend fun computeMaskedValue(value: Int): Int = ColorUtils.setAlphaComponent(value, 63)

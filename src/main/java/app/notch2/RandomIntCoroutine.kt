package app.notch2

import androidx.core.graphics.ColorUtils

/**
 * Returns ColorUtils.setAlphaComponent applied to value with the fixed second argument 127.
 */
fun RandomIntCoroutine(value: Int): Int {
    return ColorUtils.setAlphaComponent(value, 127)
}

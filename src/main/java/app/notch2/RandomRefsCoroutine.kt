package app.notch2

import androidx.core.graphics.ColorUtils
import kotlin.jvm.internal.Ref

/**
 * Writes three ColorUtils.setAlphaComponent results for one value into the caller's refs.
 */
fun RandomRefsCoroutine(value: Int, r1: Ref.IntRef, r2: Ref.IntRef, r3: Ref.IntRef) {
    r1.element = ColorUtils.setAlphaComponent(value, 38)
    r2.element = ColorUtils.setAlphaComponent(value, 51)
    r3.element = ColorUtils.setAlphaComponent(value, 102)
}

package app.notch2

import d2.c_2
import kotlin.jvm.internal.Ref

/**
 * Writes three c_2.p results for one value into the caller's refs.
 */
fun RandomRefsCoroutine(value: Int, r1: Ref.IntRef, r2: Ref.IntRef, r3: Ref.IntRef) {
    r1.element = c_2.p(value, 38)
    r2.element = c_2.p(value, 51)
    r3.element = c_2.p(value, 102)
}

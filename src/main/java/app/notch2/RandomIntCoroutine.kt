package app.notch2

import d2.c_2

/**
 * Returns c_2.p applied to value with the fixed second argument 127.
 */
fun RandomIntCoroutine(value: Int): Int {
    return c_2.p(value, 127)
}

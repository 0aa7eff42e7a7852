/*
 * Integer constants for light, dark and system theme modes, numbered one to three.
 */
package com.zentenix.notchscreenviex.modelcall

object ThemeMode {
    const val LIGHT = 1
    const val DARK = 2
    const val SYSTEM = 3
}

/*
 * Integer codes one to three name the light, dark and system theme choices.
 */
package com.zentenix.notchscreenview.modelcall

object ThemeMode {
    const val LIGHT = 1
    const val DARK = 2
    const val SYSTEM = 3
}

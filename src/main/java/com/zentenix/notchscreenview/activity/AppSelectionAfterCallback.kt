/*
 * Runs the optional callback when run is called; a null callback does nothing.
 */
package com.zentenix.notchscreenview.activity

class AppSelectionAfterCallback(private val callback: (() -> Unit)?) {
    suspend fun run() {
        callback?.invoke()
    }
}

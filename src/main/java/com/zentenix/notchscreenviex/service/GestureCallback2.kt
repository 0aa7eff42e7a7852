package com.zentenix.notchscreenviex.service

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription

/**
 * GestureCallback2.kt
 * Custom GestureResultCallback subclass.
 * On both completion or cancellation, invokes the supplied callback function.
 */
class GestureCallback2(private val callback: () -> Unit) : AccessibilityService.GestureResultCallback() {
    /**
     * Cancellation and completion run the same callback, so callers cannot tell them apart.
     */
    override fun onCancelled(gestureDescription: GestureDescription?) {
        callback.invoke()
    }

    override fun onCompleted(gestureDescription: GestureDescription?) {
        callback.invoke()
    }
}

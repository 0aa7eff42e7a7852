/*
 * Adapts a lambda to an accessibility gesture callback. The same lambda runs whether the gesture
 * completes or is cancelled.
 */
package com.zentenix.notchscreenview.service

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription

class GestureCompletionCallback(private val callback: () -> Unit) :
    AccessibilityService.GestureResultCallback() {
    override fun onCompleted(gestureDescription: GestureDescription?) = callback()
    override fun onCancelled(gestureDescription: GestureDescription?) = callback()

}

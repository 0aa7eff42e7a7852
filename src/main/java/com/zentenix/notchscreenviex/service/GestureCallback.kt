/*
 * Gesture result callback whose completion handler only defers to the base class; cancellation
 * keeps the base behaviour.
 */
package com.zentenix.notchscreenviex.service

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription

class GestureCallback : AccessibilityService.GestureResultCallback() {
    override fun onCompleted(gestureDescription: GestureDescription) {
        super.onCompleted(gestureDescription)
    }
}

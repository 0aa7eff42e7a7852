/*
 * Gesture result callback for an accessibility service; on completion it only calls the base
 * implementation and adds nothing of its own.
 */
package com.zentenix.notchscreenview.service

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription

class GestureCallback : AccessibilityService.GestureResultCallback() {
    
    override fun onCompleted(gestureDescription: GestureDescription?) {
        super.onCompleted(gestureDescription)
    }
    
}

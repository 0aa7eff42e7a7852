/*
 * Passes a non-null action string to the service's processPackage; a null action does nothing.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun pendingActionCoroutine(action: String?, service: MyAccesibilityService) {
    action?.let { service.processPackage(it) }
}

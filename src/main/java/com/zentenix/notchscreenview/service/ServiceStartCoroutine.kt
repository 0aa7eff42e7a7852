/*
 * Suspending wrapper that only calls setupService on the given service.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun serviceStartCoroutine(service: MyAccesibilityService) {
    service.setupService()
}

package com.zentenix.notchscreenview.service

suspend fun serviceStartCoroutine(service: MyAccesibilityService) {
    // Suspends until the holder service restores its saved state.
    service.loadServiceState()
}

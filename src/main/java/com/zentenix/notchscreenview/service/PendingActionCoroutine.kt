package com.zentenix.notchscreenview.service

suspend fun pendingActionCoroutine(action: String?, service: MyAccesibilityService) {
    // A null action does nothing.
    action?.let { service.performPendingAction(it) }
}

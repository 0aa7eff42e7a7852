package com.zentenix.notchscreenviex.activity

import app.notch2.NotchStateStore

// single-step coroutine ; calls NotchStateStore.hideOverlayDelayed
suspend fun delayedAction() {
    // Suspends the caller until hideOverlayDelayed returns; call it from a coroutine scope.
    NotchStateStore.hideOverlayDelayed()
}

package com.zentenix.notchscreenviex.activity

import app.notch2.NotchStateStore

// single-step coroutine ; calls NotchStateStore.hideAfterDelay
suspend fun delayedAction() {
    // Suspends the caller until hideAfterDelay returns; call it from a coroutine scope.
    NotchStateStore.hideAfterDelay()
}

package com.zentenix.notchscreenviex.activity

import app.notch2.NotchStateStore

// third distinct coroutine block ; same semantics, separate symbol
suspend fun thirdDelayedAction() {
    // Same single call as delayedAction; changing hideAfterDelay changes all three functions.
    NotchStateStore.hideOverlayDelayed()
}

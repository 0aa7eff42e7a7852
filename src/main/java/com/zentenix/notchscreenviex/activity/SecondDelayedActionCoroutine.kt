package com.zentenix.notchscreenviex.activity

import app.notch2.NotchStateStore

// also a single-step action with same behavior
suspend fun secondDelayedAction() {
    // Same single call as delayedAction, kept as a separate symbol for its own callers.
    NotchStateStore.hideOverlayDelayed()
}

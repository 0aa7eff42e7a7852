package com.zentenix.notchscreenviex.activity

import app.notch2.IslandAnimator
import app.notch2.NotchStateStore

// two-step action: controller step first, then NotchStateStore.hideAfterDelay
suspend fun twoStepDelay() {
    // Runs before hideAfterDelay, because hideAfterDelay suspends and the controller step must not
    // wait for it.
    IslandAnimator.pauseMusicIfIdle()
    NotchStateStore.hideOverlayDelayed()
}

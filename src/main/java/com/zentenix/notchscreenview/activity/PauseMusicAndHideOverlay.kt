package com.zentenix.notchscreenview.activity

import app.notch2.IslandController2
import app.notch2.NotchStateStore

/**
 * Pauses music first, then runs the delayed overlay hide in the caller's coroutine.
 */
suspend fun pauseMusicAndHideOverlay() {
    IslandController2.pauseMusicIfIdle()
    NotchStateStore.hideOverlayDelayed()
}

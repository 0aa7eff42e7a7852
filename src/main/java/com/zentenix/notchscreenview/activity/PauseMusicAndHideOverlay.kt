/*
 * Calls IslandAnimator.pauseMusicIfIdle, then NotchStateStore.hideOverlayDelayed, suspending
 * through both in that order.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.IslandAnimator
import app.notch2.NotchStateStore

suspend fun pauseMusicAndHideOverlay() {
    IslandAnimator.pauseMusicIfIdle()
    NotchStateStore.hideOverlayDelayed()
}

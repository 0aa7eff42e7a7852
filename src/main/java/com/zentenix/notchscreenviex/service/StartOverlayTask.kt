/*
 * Calls IslandAnimator.hideView, then CallSessionManager.showDownloadUpload, in that order.
 */
package com.zentenix.notchscreenviex.service

import app.notch2.CallSessionManager
import app.notch2.IslandAnimator

internal suspend fun startOverlayTask() {
    IslandAnimator.hideView()
    CallSessionManager.showDownloadUpload()
}

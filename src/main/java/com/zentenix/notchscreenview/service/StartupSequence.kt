/*
 * Hides the island view first, then shows the call session manager's download-upload display.
 */
package com.zentenix.notchscreenview.service

import app.notch2.CallSessionManager
import app.notch2.IslandAnimator
import com.zentenix.notchscreenviex.service.FloatingNotifService

private suspend fun FloatingNotifService.StartupSequence() {
    IslandAnimator.hideView()
    CallSessionManager.showDownloadUpload()
}

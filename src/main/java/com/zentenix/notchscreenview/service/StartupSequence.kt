package com.zentenix.notchscreenview.service

import app.notch2.CallSessionManager
import app.notch2.IslandController2

/**
 * Hides the island view, then shows download/upload; nothing else is reset here.
 */
private suspend fun FloatingNotifService.StartupSequence() {
    IslandController2.hideView()
    CallSessionManager.showDownloadUpload()
}

package com.zentenix.notchscreenviex.service

import notch.CallSessionManager
import app.notch2.IslandController2

internal suspend fun startOverlayTask() {
    // Hides the island view before the download/upload view is shown.
    IslandController2.hideView()
    CallSessionManager.showDownloadUpload()
}

package com.zentenix.notchscreenviex.service

import app.notch.VoiceRecordingDetector
import app.notch2.IslandAnimator

internal suspend fun checkTimerJob() {
    VoiceRecordingDetector.reset()
    // The recording's flag, set from its content view, no longer keeps a stopwatch off the island.
    FloatingNotifService.setOverlayShown(false)
    // The battery view is hidden only while it is VISIBLE (0).
    if (MyAccesibilityService.batteryViewVisibility() == 0) IslandAnimator.hideBatteryView()
}

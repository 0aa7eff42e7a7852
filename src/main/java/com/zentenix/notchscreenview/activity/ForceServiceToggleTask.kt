package com.zentenix.notchscreenview.activity

import app.IslandPrefs

suspend fun forceServiceToggleTask() {
    try {
        // Failures are swallowed, so the forced flag may stay unset silently.
        IslandPrefs.setForced(true)
    } catch (_: Exception) {
    }
}

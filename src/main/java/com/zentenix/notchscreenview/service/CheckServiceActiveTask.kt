package com.zentenix.notchscreenview.service

import app.recorder.AppPreferences

/**
 * Reads only the stored call-enabled preference; no live service state is checked.
 */
private suspend fun FloatingNotifService.CheckServiceActiveTask(): Boolean =
    AppPreferences.loadCallEnabled(context)

/*
 * Reports whether the call feature is enabled, as read from saved app preferences.
 */
package com.zentenix.notchscreenview.service

import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.FloatingNotifService

private suspend fun FloatingNotifService.CheckServiceActiveTask(): Boolean =
    AppPreferences.loadCallEnabled(getAppContext())

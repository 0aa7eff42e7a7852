/*
 * Returns the stored "isNotifEnabled" flag from AppPreferences, with false passed as the default.
 */
package com.zentenix.notchscreenviex.service

import app.recorder.AppPreferences

internal fun checkNotifEnabledTask(service: FloatingNotifService) = AppPreferences.getBoolean(service.getAppContext(), "isNotifEnabled", false)

/*
 * Returns the stored island-enabled flag, read through the service's application context, to a
 * suspending caller.
 */
package com.zentenix.notchscreenview.service

import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal suspend fun appInfoFetchCoroutine(service: MyAccesibilityService): Boolean =
    AppPreferences.loadIslandEnabled(service.applicationContext)

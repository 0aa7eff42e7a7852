/*
 * Returns the island-enabled setting AppPreferences.instance loads for the application context.
 */
package com.zentenix.notchscreenviex.service

import app.recorder.AppPreferences

suspend fun MyAccesibilityService.serviceStatusCoroutine(): Boolean {
    return AppPreferences.instance.loadIslandEnabled(applicationContext)
}

/*
 * Reads the stored call-enabled flag using the service's application context and returns it.
 */
package com.zentenix.notchscreenviex.service

import app.recorder.AppPreferences

internal class ContextQueryCoroutine(
    private val service: MyAccesibilityService
) {
    suspend fun run(): Boolean {
        return AppPreferences.loadCallEnabled(service.applicationContext)
    }
}

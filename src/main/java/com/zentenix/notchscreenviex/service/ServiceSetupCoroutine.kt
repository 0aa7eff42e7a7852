/*
 * Runs the service's setupService when the coroutine is started.
 */
package com.zentenix.notchscreenviex.service

internal class ServiceSetupCoroutine(
    private val service: MyAccesibilityService
) {
    suspend fun run() {
        service.setupService()
    }
}

/*
 * Hands a non-null package name to the service's processPackage; a null name does nothing.
 */
package com.zentenix.notchscreenviex.service

internal class ProcessPackageCoroutine(
    private val packageName: String?,
    private val service: MyAccesibilityService
) {
    suspend fun run() {
        packageName?.let { pkg ->
            service.processPackage(pkg)
        }
    }
}

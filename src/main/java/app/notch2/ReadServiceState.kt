/*
 * Performs the same check as readServiceFlag, giving IslandPrefs' enabled flag for the service
 * state.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun readServiceState(): Boolean =
        IslandPrefs.isServiceEnabled(MyAccesibilityService.serviceState())

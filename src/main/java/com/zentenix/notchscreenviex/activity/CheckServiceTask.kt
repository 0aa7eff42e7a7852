/*
 * When the service holder reports it is running with an island view, asks the pager controller, if
 * present, to wait and submit its list; errors are dropped.
 */
package com.zentenix.notchscreenviex.activity

import com.zentenix.notchscreenviex.service.MyAccesibilityService

class CheckServiceTask {
    suspend fun execute() {
        try {
            if (MyAccesibilityService.holder.isRunning() && MyAccesibilityService.holder.islandView() != null) {
                MyAccesibilityService.holder.pagerController?.waitAndSubmitList()
            }
        } catch (e: Exception) { }
    }
}

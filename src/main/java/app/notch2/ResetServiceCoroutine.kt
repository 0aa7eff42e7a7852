/*
 * Reloads NotchStateStore, then refreshes only the visible notch views. A visible quick view
 * re-reads call state for the current app and clears the startup-complete flag. A visible digital
 * view refreshes the notch.
 */
package app.notch2

import android.view.View
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun resetServiceCoroutine() {
    NotchStateStore.reloadState()
    if (NotchLayoutHolder.quickVisibility == View.VISIBLE) {
        CallOverlayController.refreshCallState(CallOverlayController.getCurrentApp(), MyAccesibilityService.serviceContext())
        StartupJob.setStartupComplete(false)
    }
    if (NotchLayoutHolder.digitalVisibility == View.VISIBLE) {
        CallSessionManager.refreshNotch()
    }
}

/*
 * Calls IslandAnimator.showBatteryView on the main dispatcher when notifications are pending and
 * the notch-content preferences allow it.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun serviceRestartCheck() {
        val ctx = MyAccesibilityService.serviceState
        // A null list counts as nothing pending.
        val hasPending = ctx.pendingNotifications?.isNotEmpty() == true

        if (hasPending && ctx.pendingCount != 0) {
            val context = ctx.context

            // Never-disappear must be on, plus either small notifications in lock allowed or the
            // charging popup flag off.
            if (NotchPreferences.isNeverNotchContentDisappear(context) &&
                (NotchPreferences.isAllowSmallNotifInLock(context) || !NotchStateStore.isChargingConnectPopup(context))) {
                withContext(Dispatchers.Main) {
                    IslandAnimator.showBatteryView()
                }
            }
        }
    }

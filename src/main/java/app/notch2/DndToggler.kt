/*
 * Flips Do Not Disturb. It reads the current state, sets the opposite interruption filter on the
 * notification manager cached in QuickSettingsManager, and then records the new state there. Any
 * exception is swallowed, for example the SecurityException thrown without notification policy
 * access.
 */
package app.notch2

import android.app.NotificationManager
import android.content.Context
import com.zentenix.notchscreenviex.Models.QuickSettingType
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun toggleDnd(context: Context) {
    // The state is read through the service's app context. The passed context is only used to
    // fetch the NotificationManager the first time.
    val enabled = QuickToggleHelper.isDndOn(MyAccesibilityService.getAppContext())
    try {
        if (enabled) {
            // Either branch caches the manager on QuickSettingsManager, so later toggles reuse it
            // instead of looking it up again.
            if (QuickSettingsManager.notificationManager == null) {
                QuickSettingsManager.notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            }
            QuickSettingsManager.notificationManager?.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
            // The state is recorded only after setInterruptionFilter returns, so if that call
            // throws, the stored state stays as it was.
            QuickSettingsManager.updateSettingState(false, QuickSettingType.DND)
        } else {
            if (QuickSettingsManager.notificationManager == null) {
                QuickSettingsManager.notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            }
            QuickSettingsManager.notificationManager?.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE)
            QuickSettingsManager.updateSettingState(true, QuickSettingType.DND)
        }
    } catch (_: Exception) {}
}

/*
 * Groups helpers around the notification pager in the notch overlay, all nested in
 * PagerController. The refresh and list calls pass through to the adapter held on
 * MyAccesibilityService. The other helpers read settings through the service's static context,
 * decide what the notch shows when a notification arrives, or turn stored text sizes into display
 * sizes. No state is kept here; everything goes through the service's static members and shared
 * singletons, so the service must set its context and adapter first.
 */
package app.notch2

import android.graphics.Color
import android.view.View
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

class AccessibilityState {

    class PagerController {

        /** Rebinds the notification pages that are already on the pager. */
        suspend fun refresh() {
            // If the service has no adapter set, the safe call skips the refresh and nothing
            // happens.
            MyAccesibilityService.notificationAdapter?.refreshPanel()
        }

        /** Hands the current notification list to the pager once it has settled. */
        suspend fun waitAndSubmitList() {
            MyAccesibilityService.notificationAdapter?.reloadAdapter()
        }

        private suspend fun serviceRefreshTask() {
            // Refreshes the controller stored on the service companion, which may not be this
            // instance; a null one is skipped.
            MyAccesibilityService.Companion.pagerController?.refresh()
        }

        private suspend fun clearAndResetTask() {
            // The two visibility checks are separate, so both branches can run in one call; the
            // island is dismissed either way.
            val lm = NotchLayoutHolder.instance
            if (lm.quickVisibility == View.VISIBLE) {
                // Clears the dismiss with "clear" before marking the store inactive, so both
                // happen only while the quick view is showing.
                CallSessionManager.clearDismiss("clear")
                NotchStateStore.setActive(false)
            }
            if (lm.digitalVisibility == View.VISIBLE) {
                CallSessionManager.refreshNotch()
            }
            IslandAnimator.dismiss(true)
        }

        private suspend fun notificationColorTask(notif: NotificationData?) {
            // The overlay is cleared and the bar is shown before any colour check, so they happen
            // even when the notch stays hidden.
            IslandPrefs.clearOverlay()
            IslandPrefs.setBarVisible()
            val ctx = MyAccesibilityService.Companion.context
            if (NotchPreferences.isAutoColorAppWise(ctx)) {
                IslandPrefs.setNotchVisible(true)
            } else {
                // Only show the notch when a valid custom color is stored for the notification's app
                val color = try {
                    notif?.pkgname
                        ?.let { NotchPreferences.getNotchCustomAppColor(ctx, it) }
                        ?.let { Color.parseColor(it) }
                } catch (e: Exception) {
                    null
                }
                if (color != null) {
                    IslandPrefs.setNotchVisible(true)
                }
            }
        }

        private suspend fun serviceRestartTask(notch: PagerController) {
            // Refreshes the controller passed in, not the receiver.
            notch.refresh()
        }

        private fun colorDarkenTask(color: Int): Int {
            // Blends with a fixed 0.55f; colorAlphaTask uses the same factor and returns the same
            // value typed as nullable.
            return QuickToggleHelper.blendWithGray(color, 0.55f)
        }

        fun isEnabledTask(): Boolean {
            return NotchPreferences.isSilentNotification(MyAccesibilityService.Companion.context)
        }

        private fun fetchNotificationsTask(): Int {
            // The stored title size is scaled first with scaleSmall, then by scaleIntForFold. Sub
            // text uses scaleMedium and button text uses scaleLarge in the same order.
            return NotchManager.scaleIntForFold(NotchSizes.scaleSmall(
                NotchPreferences.getNotificationTitleSize(MyAccesibilityService.Companion.context)
            ))
        }

        private fun fetchAppUsageTask(): Int {
            return NotchManager.scaleIntForFold(NotchSizes.scaleMedium(
                NotchPreferences.getNotificationSubTextSize(MyAccesibilityService.Companion.context)
            ))
        }

        private fun fetchSettingsTask(): Int {
            return NotchManager.scaleIntForFold(NotchSizes.scaleLarge(
                NotchPreferences.getNotificationTextButtonTextSize(MyAccesibilityService.Companion.context)
            ))
        }

        private fun loadFontStyleTask(): String {
            // Passes "System" as the default when no font style is stored under key_font_style.
            return AppPreferences.instance.getString(MyAccesibilityService.Companion.context, "key_font_style", "System")
        }

        fun colorAlphaTask(color: Int): Int? {
            return QuickToggleHelper.blendWithGray(color, 0.55f)
        }

        fun isEnabledCheckTask(): Boolean {
            // Reads the same silent-notification preference as isEnabledTask.
            return NotchPreferences.isSilentNotification(MyAccesibilityService.Companion.context)
        }

        private fun fetchNotificationsCheckTask(): Int {
            // Computes the same value as fetchNotificationsTask; the sub text, button and font
            // helpers below likewise mirror their counterparts.
            return NotchManager.scaleIntForFold(NotchSizes.scaleSmall(
                NotchPreferences.getNotificationTitleSize(MyAccesibilityService.Companion.context)
            ))
        }

        private fun fetchAppUsageCheckTask(): Int {
            return NotchManager.scaleIntForFold(NotchSizes.scaleMedium(
                NotchPreferences.getNotificationSubTextSize(MyAccesibilityService.Companion.context)
            ))
        }

        private fun fetchSettingsCheckTask(): Int {
            return NotchManager.scaleIntForFold(NotchSizes.scaleLarge(
                NotchPreferences.getNotificationTextButtonTextSize(MyAccesibilityService.Companion.context)
            ))
        }

        private fun loadFontStyleCheckTask(): String {
            return AppPreferences.instance.getString(MyAccesibilityService.Companion.context, "key_font_style", "System")
        }
    }
}

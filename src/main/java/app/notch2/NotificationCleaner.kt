/*
 * Clears the notification island: it unsticks and collapses the panel, then has the listener
 * service cancel every active notification not flagged 64 and not from a stopwatch or timer app,
 * and finally empties the notch list on the main thread. Being suspend, it must be called from a
 * coroutine.
 */
package app.notch2

import app.notch.NotificationIslandHandler
import com.zentenix.notchscreenviex.service.FloatingNotifService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NotificationCleaner {
    suspend fun clean() {
        try {
            val state = NotificationPanel
            state.isSticky = false
            state.setExpanded(false)
            val service = FloatingNotifService.getInstance()
            // Without a running listener service, only the panel reset and list clear take effect.
            if (service != null) {
                try {
                    val active = service.activeNotifications
                    if (active != null) {
                        for (sbn in active) {
                            // The per-notification catch keeps one failed cancel from stopping the
                            // rest of the loop.
                            try {
                                // Foreground-service notifications are left alone
                                if (sbn.notification.flags and 64 == 0) {
                                    if (!NotificationIslandHandler.isStopwatchApp(sbn) && !NotificationIslandHandler.isTimerApp(sbn)) {
                                        val key = sbn.key
                                        if (key != null) {
                                            service.cancelNotification(key)
                                        }
                                    }
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Sits outside the try, so the list is cleared even when earlier steps throw.
        withContext(Dispatchers.Main) {
            NotificationPanel.ClearActions.clearNotchList()
        }
    }
}

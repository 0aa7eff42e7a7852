package com.zentenix.notchscreenview.service

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notch.FacebookBannerManager
import notch.GoogleBannerManager
import app.notch2.IslandController2
import app.notch2.NotchAnimator2
import notch2.NotchLayoutHolder
import app.notch2.NotchStateStore
import app.notch2.NotificationHelper
import recorder.ThemeRegistry
import com.zentenix.notchscreenviex.service.MyAccesibilityService

class FloatingNotifService : NotificationListenerService() {
    private suspend fun processNotif(
        sbnKey: String,
        packageName: String,
        title: String,
        text: String,
        sbn: StatusBarNotification
    ) {
        // Text collection runs on the IO dispatcher, so view work happens only after it finishes.
        val notificationTexts = withContext(Dispatchers.IO) {
            showNotificationTask(sbn, this@FloatingNotifService)
        }

        // Strip the "<package>." prefix from the key when present
        val appName = if (sbnKey.contains(packageName)) {
            // If the key contains the package name but not "<package>.", substringAfter returns
            // the whole key.
            sbnKey.substringAfter("$packageName.")
        } else {
            sbnKey
        }

        val isSpecialApp = (appName.equals("stopwatch", true)
                || appName.equals("count", true))
                && !appName.equals("timer", true)

        // A missing title gives null, and toString() below turns it into the string "null" before
        // the lookup.
        val timerMatch = lastNotification()?.notification?.extras?.getString(
            Notification.EXTRA_TITLE
        )

        // The checks short-circuit in this order, and word matching ignores case.
        val shouldShow = isSpecialApp ||
                ThemeRegistry.isTitleInFirstList(timerMatch.toString()) ||
                ThemeRegistry.isTitleInFirstList(title) ||
                ThemeRegistry.isTitleInFirstList(text) ||
                ThemeRegistry.matchesKnownTitle(text) ||
                notificationTexts.any { word ->
                    ThemeRegistry.cachedWords.any { cached -> word.equals(cached, true) } ||
                            ThemeRegistry.videoKeywords.any { keyword -> word.equals(keyword, true) }
                }

        if (shouldShow) {
            // The reset touches views, so it is switched to the main thread.
            withContext(Dispatchers.Main) {
                resetTimerRoutine()
            }
        }
    }

    private suspend fun buildNotifList(
        sbn: StatusBarNotification,
        packageName: String,
        displayName: String
    ) {

        val notificationTexts = NotificationHelper.collectNotificationTexts(
            sbn.notification,
            applicationContext
        )
        // Views are only changed on the main thread, after texts are collected off it.
        withContext(Dispatchers.Main) {

            val isTimer = NotificationHelper.isTimerNotification(
                currentNotif = sbn,
                previousNotif = lastTimerNotification(),
                packageName = packageName,
                displayName = displayName,
                notificationTexts = notificationTexts
            )

            if (isTimer) {
                if (MyAccesibilityService.hourly.idleState() == 0) {
                    hideStatusAndRefresh()
                }
                showTimerIfVisible()
                val timerStart = NotchLayoutHolder.notifTagText
                // A timer notification resets both timer labels to "00:00" and marks the timer
                // inactive before the views are cleared.
                timerStart?.text = "00:00"
                MyAccesibilityService.hourly.timerText()?.text = "00:00"
                NotchStateStore.setTimerActive(false)
                NotificationHelper.resetAllViews()
            } else {
                if (MyAccesibilityService.hourly.idleState() == 0) {
                    hideStatusAndRefresh()
                }
                showTimerIfVisible()
                NotificationHelper.resetAllViews()
            }
        }
    }

    private suspend fun hideStatusAndRefresh() {
        IslandController2.hideStatusView()
        // The state machine is updated only when the store is enabled and activeCount is nonzero.
        if (NotchStateStore.isEnabled() && MyAccesibilityService.hourly.activeCount() != 0) {
            IslandController2.updateStateMachine()
        }
    }

    private suspend fun showTimerIfVisible() {
        // Both conditions must hold; a null bigNotchLayout counts as not visible.
        if (NotchLayoutHolder.closeVisibility == View.VISIBLE
            && NotchLayoutHolder.bigNotchLayout?.visibility == View.VISIBLE
        ) {
            NotchStateStore.setBluetoothVisible(true)
            NotchAnimator2.showTimer()
        }
    }

    private suspend fun hideOverlayViews() {
        IslandController2.hideContentView()
        if (NotchLayoutHolder.analogStandByBackground == View.VISIBLE
            && NotchLayoutHolder.bottomRelativeLayout?.visibility == View.VISIBLE
        ) {
            NotchAnimator2.showScreenRecording()
        }
        NotchLayoutHolder.frameContainer?.visibility = View.GONE
        NotchLayoutHolder.bigScreenRecordingLayout?.visibility = View.GONE
        NotchLayoutHolder.notchArt?.visibility = View.GONE
        FacebookBannerManager.reset()
    }

    private suspend fun showOverlayIfVisible() {
        IslandController2.hideBatteryView()
        // A null contentRelativeLayout counts as not visible, so the voice-record view is not
        // shown.
        if (NotchLayoutHolder.watchAdVisibility == View.VISIBLE
            && NotchLayoutHolder.contentRelativeLayout?.visibility == View.VISIBLE
        ) {
            NotchAnimator2.showVoiceRecord()
        }
    }

    private suspend fun checkServiceStatus() {
        GoogleBannerManager.resetOverlay()
        if (MyAccesibilityService.hourly.serviceStatus() == 0) {
            IslandController2.hideBatteryView()
        }
    }
}

/*
 * Suspends while loadAppsByType loads apps of the notification block type for the
 * blocked-notification apps screen.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.AppRepository
import app.notch2.loadAppsByType
import com.zentenix.notchscreenviex.activity.BlockedNotificationAppsActivity

class OpenNotificationSettingsCoroutine(val activity: BlockedNotificationAppsActivity) {
   suspend fun run(){
      loadAppsByType(AppRepository.BlockType.NOTIFICATION, activity)
   }
}

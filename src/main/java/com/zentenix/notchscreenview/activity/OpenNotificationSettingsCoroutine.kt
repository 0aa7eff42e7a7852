package com.zentenix.notchscreenview.activity

import app.notch2.AppRepository

/**
 * Opens the block screen set to the notification type for this activity.
 */
class OpenNotificationSettingsCoroutine(val activity: BlockedNotificationAppsActivity) {
   suspend fun run(){
      AppRepository.openBlockScreen(activity, AppRepository.BlockType.NOTIFICATION)
   }
}

package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * Only reads the stored preference through appContext and changes nothing.
 */
internal fun checkNotifEnabledTask(service: FloatingNotifService) = NotchPreferences.isNotificationEnabled(service.appContext)

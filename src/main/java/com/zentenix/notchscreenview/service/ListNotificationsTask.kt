/*
 * Returns true only when a non-empty referral code is stored in the notch preferences.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.FloatingNotifService

private suspend fun FloatingNotifService.ListNotificationsTask(): Boolean =
    NotchPreferences.getReferralCode(getAppContext()).isNotEmpty()

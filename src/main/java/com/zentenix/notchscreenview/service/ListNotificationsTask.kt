package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * Returns only whether a referral code is stored; nothing is listed.
 */
private suspend fun FloatingNotifService.ListNotificationsTask(): Boolean =
    NotchPreferences.getReferralCode(context).isNotEmpty()

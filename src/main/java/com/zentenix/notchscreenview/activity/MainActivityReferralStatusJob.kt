package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * Returns the referral status computed by NotchPreferences for this activity.
 */
internal fun MainActivity.MainActivityReferralStatusJob(): Boolean = NotchPreferences.refreshReferralStatus(this)

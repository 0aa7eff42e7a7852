package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * Returns the same referral status as MainActivityReferralStatusJob.
 */
internal fun MainActivity.MainActivityRefreshJob(): Boolean = NotchPreferences.refreshReferralStatus(this)

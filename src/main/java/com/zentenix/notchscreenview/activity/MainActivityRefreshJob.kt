package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.utils.AppSettings

/**
 * Returns the same referral status as MainActivityReferralStatusJob.
 */
internal fun MainActivity.MainActivityRefreshJob(): Boolean = AppSettings.isReferralCodeTimeUsed(this)

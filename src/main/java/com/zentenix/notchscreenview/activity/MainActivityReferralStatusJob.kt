package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.activity.MainActivity

/**
 * Returns the referral status stored in AppSettings for this activity.
 */
internal fun MainActivity.MainActivityReferralStatusJob(): Boolean = AppSettings.isReferralCodeTimeUsed(this)

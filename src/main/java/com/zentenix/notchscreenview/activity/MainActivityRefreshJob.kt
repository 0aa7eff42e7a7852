/*
 * Returns AppSettings.isReferralCodeTimeUsed for this activity, the same check that
 * MainActivityReferralStatusJob makes.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.activity.MainActivity

internal fun MainActivity.MainActivityRefreshJob(): Boolean = AppSettings.isReferralCodeTimeUsed(this)

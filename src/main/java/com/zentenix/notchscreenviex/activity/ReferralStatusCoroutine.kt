/*
 * Returns AppSettings.isReferralCodeTimeUsed for the activity, on the caller's dispatcher.
 */
package com.zentenix.notchscreenviex.activity

import com.zentenix.notchscreenview.utils.AppSettings

suspend fun referralStatusCoroutine(activity: MainActivity
): Boolean = AppSettings.isReferralCodeTimeUsed(activity)

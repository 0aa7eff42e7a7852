/*
 * Runs startup work. It schedules the welcome view's auto-hide and registers a phone-state
 * listener. It then reads the referral setting and creates the notification channel only when that
 * setting is false.
 */
package com.zentenix.notchscreenviex.activity

import app.callstate.NotchCallHandler
import com.zentenix.notchscreenviex.serviceutils.DynamicNotificationUtil
import com.zentenix.notchscreenviex.serviceutils.WelcomeViewManager
import com.zentenix.notchscreenview.utils.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startupCoroutine(activity: MainActivity
) {
    WelcomeViewManager.scheduleAutoHide(activity.applicationContext)
    NotchCallHandler.registerPhoneStateListener(activity)

    // The preference read runs on the IO dispatcher, then resumes on the caller's context for the
    // channel step.
    val housePrefIsTrue = withContext(Dispatchers.IO) {
        AppSettings.isReferralCodeTimeUsed(activity)
    }

    if (!housePrefIsTrue) {
        DynamicNotificationUtil.createChannel(activity)
    }
}

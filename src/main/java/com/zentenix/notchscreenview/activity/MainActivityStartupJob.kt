/*
 * Runs the startup steps in order. It schedules the auto-show, registers the phone state listener,
 * and then reads the referral flag off the main thread.
 */
package com.zentenix.notchscreenview.activity

import app.callstate.NotchCallHandler
import com.zentenix.notchscreenviex.serviceutils.DynamicNotificationUtil
import com.zentenix.notchscreenview.serviceutils.NotchAutoShowManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zentenix.notchscreenviex.activity.MainActivity

internal suspend fun MainActivity.MainActivityStartupJob() {
        NotchAutoShowManager.scheduleAutoShow(applicationContext)
        NotchCallHandler.registerPhoneStateListener(this)
        val isReferralComplete =
            withContext(Dispatchers.IO) {
                MainActivityReferralStatusJob()
            }

        // The notification channel is created only while the referral flag is unset.
        if (!isReferralComplete) {
            DynamicNotificationUtil.createChannel(this)
        }
    }

/*
 * Receives the install referrer once the referrer client finishes setup and passes a six-character
 * referrer to the activity as a referral code. Only an OK response is read and recorded in
 * NotchPreferences, and the connection is closed whatever the result.
 */
package com.zentenix.notchscreenview.activity

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.zentenix.notchscreenviex.utils.NotchPreferences

class InstallReferrerListener(
    private val client: InstallReferrerClient,
    private val activity: MainActivity
) : InstallReferrerStateListener {

    override fun onInstallReferrerSetupFinished(setupResult: Int) {
        if (setupResult == InstallReferrerClient.InstallReferrerResponse.OK) {
            val referrer = client.installReferrer.installReferrer
            // A null, empty or wrong-length referrer, such as one of seven characters, is skipped,
            // but the check is still marked done below.
            if (!referrer.isNullOrEmpty() && referrer.length == 6) {
                activity.applyReferralCode(referrer)
            }
            NotchPreferences.markReferrerChecked(activity.applicationContext)
        }

        // Runs for every setup result, so a failed setup also closes the connection.
        client.endConnection()
    }

    override fun onInstallReferrerServiceDisconnected() {}
}

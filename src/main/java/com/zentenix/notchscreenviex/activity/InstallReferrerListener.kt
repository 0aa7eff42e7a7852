/*
 * Handles the result of connecting to the install-referrer service. On an OK response it reads the
 * referrer string, passes it to the activity as a referral code when it is exactly six characters,
 * and records an incoming referral. The connection is ended whatever the response code.
 */
package com.zentenix.notchscreenviex.activity

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.zentenix.notchscreenviex.utils.NotchPreferences

class InstallReferrerListener(
    private val client: InstallReferrerClient,
    private val activity: MainActivity
) : InstallReferrerStateListener {

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            val referrer = client.installReferrer.installReferrer
            // Only six-character referrers are treated as referral codes
            if (referrer != null && referrer.length == 6) {
                activity.showReferralDialog(referrer)
            }
            // Recorded for every OK response, even when the referrer is null or not six characters
            // long.
            NotchPreferences.markIncomingReferral(activity.applicationContext)
        }
        client.endConnection()
    }

    override fun onInstallReferrerServiceDisconnected() {
    }
}

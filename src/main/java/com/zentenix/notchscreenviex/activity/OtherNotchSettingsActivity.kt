package com.zentenix.notchscreenviex.activity

import androidx.appcompat.app.AppCompatActivity

import notch.NetworkUtils

class OtherNotchSettingsActivity : AppCompatActivity() {


    /**
     * Passes the application context rather than the activity.
     */
    private suspend fun showOverlayOnStart(otherNotchSettingsActivity: OtherNotchSettingsActivity) {
        NetworkUtils.showOverlay(otherNotchSettingsActivity.applicationContext)
    }
}

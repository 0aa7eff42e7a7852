/*
 * Shows the notch overlay through NotchLayout, passing the application context rather than the
 * activity itself.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.NotchLayout
import com.zentenix.notchscreenviex.activity.OtherNotchSettingsActivity

class ServiceStarterAlt(private val activity: OtherNotchSettingsActivity) {
    suspend fun run() {
        NotchLayout.showOverlay(activity.applicationContext)
    }
}

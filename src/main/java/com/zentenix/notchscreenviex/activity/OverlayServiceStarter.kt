/*
 * Shows the notch overlay, passing the activity's application context.
 */
package com.zentenix.notchscreenviex.activity

import app.notch2.NotchLayout

suspend fun OtherNotchSettingsActivity.startOverlayService() {
    NotchLayout.showOverlay(applicationContext)
}

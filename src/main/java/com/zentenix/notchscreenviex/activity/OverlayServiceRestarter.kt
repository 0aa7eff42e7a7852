/*
 * Shows the notch overlay using the activity's application context.
 */
package com.zentenix.notchscreenviex.activity

import app.notch2.NotchLayout

suspend fun OtherNotchSettingsActivity.restartOverlayService() {
    NotchLayout.showOverlay(applicationContext)
}

/*
 * Shows the overlay without first checking the service holder; any exception propagates to the
 * caller.
 */
package com.zentenix.notchscreenviex.activity

import app.notch2.NotchLayout

class StartServiceOnceTask(private val activity: DisplayActivity) {
    suspend fun execute() {
        NotchLayout.showOverlay(activity.applicationContext)
    }
}

package com.zentenix.notchscreenview.activity

import app.notch2.LiveScoreController
import com.zentenix.notchscreenviex.activity.CricScoreActivity

/** Runs the live score auto-start with the application context. */
suspend fun CricScoreActivity.refreshLiveScoreFromApp() {
    // This is the same call as autoStartLiveScoreFromApp; only the name differs.
    LiveScoreController.runAutoStart(applicationContext)
}

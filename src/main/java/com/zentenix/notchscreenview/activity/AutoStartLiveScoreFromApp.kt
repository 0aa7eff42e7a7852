package com.zentenix.notchscreenview.activity

import app.notch2.LiveScoreController
import com.zentenix.notchscreenviex.activity.CricScoreActivity

/** Runs the live score auto-start with the application context. */
suspend fun CricScoreActivity.autoStartLiveScoreFromApp() {
    // The application context is not tied to this activity's lifecycle.
    LiveScoreController.runAutoStart(applicationContext)
}

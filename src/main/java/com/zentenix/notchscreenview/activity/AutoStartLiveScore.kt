package com.zentenix.notchscreenview.activity

import app.notch2.LiveScoreController

/**
 * Passes the activity itself as context, unlike the FromApp variants.
 */
suspend fun CricScoreActivity.autoStartLiveScore() {
    LiveScoreController.autoStart(this, true)
}

/*
 * Runs LiveScoreController's auto-start from this activity, passing true as the second argument.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.LiveScoreController
import com.zentenix.notchscreenviex.activity.CricScoreActivity

suspend fun CricScoreActivity.autoStartLiveScore() {
    LiveScoreController.runAutoStart(this, true)
}

/*
 * Hides the content view, may show the screen-recording state, then hides three island views and
 * resets the screen-record handler.
 */
package com.zentenix.notchscreenviex.service

import android.view.View
import app.notch.ScreenRecordNotifHandler
import app.notch2.CallSessionManager
import app.notch2.IslandAnimator
import app.notch2.NotchLayoutHolder

internal suspend fun hideViewsJob() {
    IslandAnimator.hideContentView()

    // A null bottomRelativeLayout never equals View.VISIBLE, so showScreenRecording is skipped in
    // that case.
    if (NotchLayoutHolder.analogStandByBackground() == 0 &&
        NotchLayoutHolder.bottomRelativeLayout?.visibility == View.VISIBLE
    ) {
        CallSessionManager.showScreenRecording()
    }

    NotchLayoutHolder.frameContainer?.visibility = View.GONE
    NotchLayoutHolder.bigScreenRecordingLayout?.visibility = View.GONE
    NotchLayoutHolder.notchArt?.visibility = View.GONE
    ScreenRecordNotifHandler.reset()
}

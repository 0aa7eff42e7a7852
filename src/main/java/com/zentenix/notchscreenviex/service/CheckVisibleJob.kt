/*
 * Hides the battery view, then calls showVoiceRecord only when both the watch-ad view and the
 * content layout are visible; a null content layout skips the call.
 */
package com.zentenix.notchscreenviex.service

import android.view.View
import app.notch2.CallSessionManager
import app.notch2.IslandAnimator
import app.notch2.NotchLayoutHolder

internal suspend fun checkVisibleJob() {
    IslandAnimator.hideBatteryView()

    if (NotchLayoutHolder.watchAdVisibility == View.VISIBLE &&
        NotchLayoutHolder.contentRelativeLayout?.visibility == View.VISIBLE
    ) {
        CallSessionManager.showVoiceRecord()
    }
}

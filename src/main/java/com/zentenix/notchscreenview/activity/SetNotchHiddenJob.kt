/*
 * Suspending call that runs loadAppsByType for the HIDE_NOTCH block type with the given
 * HideNotchAppActivity.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.AppRepository
import app.notch2.loadAppsByType
import com.zentenix.notchscreenviex.activity.HideNotchAppActivity

object SetNotchHiddenJob {
    suspend fun run(activity: HideNotchAppActivity) {
        loadAppsByType(AppRepository.BlockType.HIDE_NOTCH, activity)
    }
}

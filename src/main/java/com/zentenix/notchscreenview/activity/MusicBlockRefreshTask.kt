/*
 * Asks loadAppsByType to load the MUSIC block type's apps for this activity.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.AppRepository
import app.notch2.loadAppsByType
import com.zentenix.notchscreenviex.activity.MusicBlockAppsActivity

suspend fun musicBlockRefreshTask(activity: MusicBlockAppsActivity) {
    loadAppsByType(AppRepository.BlockType.MUSIC, activity)
}

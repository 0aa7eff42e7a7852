package com.zentenix.notchscreenview.activity

import app.notch2.AppRepository

/**
 * Records the music block type only; it does not touch the activity's views.
 */
suspend fun musicBlockRefreshTask(activity: MusicBlockAppsActivity) {
    AppRepository.saveBlockType(activity, AppRepository.BlockType.MUSIC)
}

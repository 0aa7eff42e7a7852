package com.zentenix.notchscreenview.activity

import app.notch2.AppRepository

object SetNotchHiddenJob {
    /**
     * Stores the HIDE_NOTCH block type; suspends, so it must be called from a coroutine.
     */
    suspend fun run(activity: HideNotchAppActivity) {
        AppRepository.setBlockType(
            activity, AppRepository.BlockType.HIDE_NOTCH
        )
    }
}

/*
 * Single-step suspend task that calls IslandAnimator.pauseMusicIfIdle, with no checks of its own.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.IslandAnimator

class StartupTask {
    suspend fun run() {
        IslandAnimator.pauseMusicIfIdle()
    }
}

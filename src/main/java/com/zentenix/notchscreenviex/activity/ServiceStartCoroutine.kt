/*
 * Asks the island animator to pause music when idle.
 */
package com.zentenix.notchscreenviex.activity

import app.notch2.IslandAnimator

suspend fun runServiceStart() {
    IslandAnimator.pauseMusicIfIdle()
}

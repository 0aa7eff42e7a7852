package com.zentenix.notchscreenviex.activity

import app.notch2.IslandController2

/**
 * Only pauses music when idle; it does not start any service itself.
 */
suspend fun runServiceStart() {
    IslandController2.pauseMusicIfIdle()
}

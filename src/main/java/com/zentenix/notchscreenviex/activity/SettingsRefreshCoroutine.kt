package com.zentenix.notchscreenviex.activity

import notch.IslandPrefs

/**
 * Reloads island preferences; suspends only so it can run inside a coroutine.
 */
suspend fun refreshSettings() {
    IslandPrefs.refreshState()
}

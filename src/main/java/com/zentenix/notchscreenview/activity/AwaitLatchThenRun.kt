package com.zentenix.notchscreenview.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CountDownLatch

/**
 * Waits for [latch] then invokes [action] on Main dispatcher.
 */
suspend fun awaitLatchThenRun(latch: CountDownLatch, action: () -> Unit) {
    // Blocks the calling thread, so call this from a background dispatcher, not Main.
    latch.await()
    withContext(Dispatchers.Main) {
        action()
    }
}

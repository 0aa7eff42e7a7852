package com.zentenix.notchscreenview.askAI

import kotlinx.coroutines.delay

/**
 * Waits 5000 ms and then ends the thinking state. Cancelling the coroutine during the delay skips
 * the stop.
 */
internal suspend fun autoHide() {
    delay(5000)
    AskAiController.stopThinking()
}

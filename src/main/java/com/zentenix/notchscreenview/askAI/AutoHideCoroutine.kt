package com.zentenix.notchscreenview.askAI

import com.zentenix.notchscreenviex.askAI.AskAiManager
import kotlinx.coroutines.delay

/**
 * Waits 5000 ms and then hides the offline banner. Cancelling the coroutine during the delay skips
 * the stop.
 */
internal suspend fun autoHide() {
    delay(5000)
    AskAiManager.hideNoInternet()
}

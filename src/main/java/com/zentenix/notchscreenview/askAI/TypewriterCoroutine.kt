package com.zentenix.notchscreenview.askAI

import android.content.Context
import com.zentenix.notchscreenviex.askAI.AskAiManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Drains the pending text into the answer text until the scope is cancelled or the stream has ended and
 * every queue is empty.
 */
internal suspend fun typewriter(
    scope: CoroutineScope,
    context: Context
) {
    // The start is delayed 100 ms.
    delay(100)
    while (scope.isActive) {
        AskAiManager.drainChunkQueue()
        if (AskAiManager.pendingText.isNotEmpty()) {
            // Moves queued answer text to the display two characters at a time.
            val nextCount = minOf(2, AskAiManager.pendingText.length)
            val nextText = AskAiManager.pendingText.substring(0, nextCount)
            AskAiManager.pendingText.delete(0, nextCount)
            AskAiManager.answerText.append(nextText)
            AskAiManager.refreshAnswerText()
            AskAiManager.updateHeightThrottled(context)
            delay(25L)
        } else if (
            !AskAiManager.replyPending.get() ||
            !AskAiManager.speechQueue.isEmpty()
        ) {
            delay(50)
        } else {
            // A last flush catches text that arrived after the emptiness check. Typing finishes
            // only if nothing turned up.
            AskAiManager.drainChunkQueue()
            if (AskAiManager.pendingText.isNotEmpty()) {
                continue
            }
            AskAiManager.finishStream(context)
            break
        }
    }
}

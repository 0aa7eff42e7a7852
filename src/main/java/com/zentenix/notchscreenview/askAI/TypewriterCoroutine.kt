package com.zentenix.notchscreenview.askAI

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Drains answerText into displayBuffer until the scope is cancelled or the stream has ended and
 * every queue is empty.
 */
internal suspend fun typewriter(
    scope: CoroutineScope,
    context: Context
) {
    // The start is delayed 100 ms.
    delay(100)
    while (scope.isActive) {
        AskAiController.flushTypewriter()
        if (AskAiController.answerText.isNotEmpty()) {
            // Moves queued answer text to the display two characters at a time.
            val nextCount = minOf(2, AskAiController.answerText.length)
            val nextText = AskAiController.answerText.substring(0, nextCount)
            AskAiController.answerText.delete(0, nextCount)
            AskAiController.displayBuffer.append(nextText)
            AskAiController.updateTypingUi()
            AskAiController.renderDisplay(context)
            delay(25L)
        } else if (
            !AskAiController.streamFinished.get() ||
            !AskAiController.speechQueue.isEmpty()
        ) {
            delay(50)
        } else {
            // A last flush catches text that arrived after the emptiness check. Typing finishes
            // only if nothing turned up.
            AskAiController.flushTypewriter()
            if (AskAiController.answerText.isNotEmpty()) {
                continue
            }
            AskAiController.finishTyping(context)
            break
        }
    }
}

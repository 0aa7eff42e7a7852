package com.zentenix.notchscreenview.askAI

import android.content.Context
import com.zentenix.notchscreenviex.askAI.AiWebSocketClient
import com.zentenix.notchscreenviex.askAI.AskAiManager

internal class AskAiResponseCallback(
    private val context: Context
) : AiWebSocketClient.ResponseCallback {

    override fun onChunk(partial: String) {
        AskAiManager.hideNoInternet()
        AskAiManager.enqueueSpeech(partial, context)
    }

    /**
     * The offline banner is hidden before the reply is marked complete, so the final answer is never
     * shown alongside it.
     */
    override fun onComplete(text: String) {
        AskAiManager.hideNoInternet()
        AskAiManager.markStreamComplete()
    }

    override fun onFailure(throwable: Throwable) {
        AskAiManager.handleError(throwable, context)
    }
}

package com.zentenix.notchscreenview.askAI

import android.content.Context

internal class AskAiResponseCallback(
    private val context: Context
) : AppSettings.AppSettingsStore {

    override fun onPartialResponse(partial: String) {
        AskAiController.handlePartialResponse()
    }

    /**
     * Thinking state is stopped before the final text is handed over, so the final answer is never
     * shown alongside the thinking indicator.
     */
    override fun onFinalResponse(text: String) {
        AskAiController.stopThinking()
        AskAiController.handleFinalResponse(text, context)
    }

    override fun onFailure(throwable: Throwable) {
        AskAiController.handleFailure(throwable, context)
    }
}

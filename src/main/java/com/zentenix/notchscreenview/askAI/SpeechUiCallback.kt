package com.zentenix.notchscreenview.askAI

import android.content.Context
import app.notch2.NotchLayoutHolder
import app.view.ViewAnimations
import com.zentenix.notchscreenview.R
import app.recorder.StringResolver
import app.notch2.CallSessionManager

internal class SpeechUiCallback(
    private val context: Context
) : SpeechRecognitionManager.SpeechCallback {

    companion object {
        /**
         * Builds the listening UI. Any typed question is saved as lastQuestion before the field is
         * overwritten with the "listening" label.
         */
        private fun startListeningUi(context: Context) {
            val currentText = NotchLayoutHolder.askQuestionText?.text?.trim()
            // A blank or whitespace-only field is not saved, so an earlier lastQuestion is kept.
            if (!currentText.isNullOrEmpty()) {
                AskAiController.lastQuestion = NotchLayoutHolder.askQuestionText?.text?.toString()
            }
            AskAiController.resetAnswerState()
            with(ViewAnimations) {
                NotchLayoutHolder.askQuestionText?.show()
                NotchLayoutHolder.askAIIntroFrame?.hide()
                NotchLayoutHolder.motionLayout?.show()
                NotchLayoutHolder.askQuestionText?.text =
                    StringResolver.resolve(context, R.string.listening)
                NotchLayoutHolder.recordingIcon?.hide()
                NotchLayoutHolder.navigationLayout?.scaleIn(600L)
                NotchLayoutHolder.askInputText?.makeInvisible()
                NotchLayoutHolder.askAnswerText?.text = ""
                NotchLayoutHolder.notchTimeText?.hide()
            }
        }

        private fun updatePartialText(partialText: String) {
            if (partialText.isNotBlank()) {
                NotchLayoutHolder.askQuestionText?.text = partialText
                with(ViewAnimations) {
                    NotchLayoutHolder.recordingIcon?.show()
                }
            }
        }

        /**
         * An empty recognition result clears the answer and restores the text input instead of
         * sending a blank question.
         */
        private fun showRecognizedText(recognizedText: String, context: Context) {
            with(ViewAnimations) {
                if (recognizedText.isNotBlank()) {
                    NotchLayoutHolder.askQuestionText?.text = recognizedText
                    AskAiController.showAnswer(recognizedText, context)
                } else {
                    AskAiController.clearAnswer()
                    NotchLayoutHolder.navigationLayout?.scaleOut(600L)
                    NotchLayoutHolder.askInputText?.show()
                }
                NotchLayoutHolder.recordingIcon?.show()
            }
        }

        private fun showError(message: String) {
            with(ViewAnimations) {
                // The input row is restored only when no answer panel is showing, so an error does
                // not hide a visible answer.
                if (!AskAiController.askAiShownFlag.get()) {
                    NotchLayoutHolder.navigationLayout?.scaleOut(600L)
                    NotchLayoutHolder.askInputText?.show()
                }
                // With no previous answer there is nothing to keep on screen, so the intro frame
                // comes back.
                if (AskAiController.lastAnswer == null) {
                    NotchLayoutHolder.askQuestionText?.text = ""
                    NotchLayoutHolder.askQuestionText?.hide()
                    NotchLayoutHolder.askAIIntroFrame?.show()
                }
                AskAiController.setTyping(false)
                NotchLayoutHolder.askInputText?.show()
                NotchLayoutHolder.recordingIcon?.show()
            }
            // Error text is matched case-insensitively by prefix. Only messages starting with
            // "network" or "internet" trigger the network error view.
            if (message.startsWith("network", true) || message.startsWith("internet", true)) {
                AskAiController.showNetworkError()
            }
        }

        private fun resetToIdle() {
            CallSessionManager.startMaps()
            AskAiController.clearAnswer()
            with(ViewAnimations) {
                NotchLayoutHolder.navigationLayout?.scaleOut(600L)
                NotchLayoutHolder.askInputText?.show()
            }
        }
    }

    override fun onListeningStarted() {
        // The UI change is posted to the main thread, but the speech-active flag is set right away
        // on the calling thread.
        AskAiController.runOnMain { startListeningUi(context) }
        AskAiController.setSpeechActive(true)
    }

    override fun onPartialResult(partialText: String) {
        AskAiController.runOnMain { updatePartialText(partialText) }
    }

    override fun onResult(recognizedText: String) {
        AskAiController.runOnMain { showRecognizedText(recognizedText, context) }
    }

    override fun onPermissionDenied() {
        // The dialog opens and the answer state resets on the calling thread. Only the view reset
        // is posted to main.
        SpeechRecognitionManager.openDialogActivity(context)
        AskAiController.resetAnswerState()
        AskAiController.runOnMain { resetToIdle() }
    }

    override fun onSpeechEnd() {
        AskAiController.setSpeechActive(false)
    }

    override fun onError(message: String) {
        AskAiController.runOnMain { showError(message) }
    }
}

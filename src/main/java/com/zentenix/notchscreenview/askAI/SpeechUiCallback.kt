/*
 * Maps speech recognition events onto the notch's Ask AI views. Most listener methods post their
 * view work to the main thread through AskAiManager.runOnMain and call a private helper in the
 * companion object. The helpers read and write the shared view references in NotchLayoutHolder and
 * state on AskAiManager. A spoken result that is not blank is sent as a request. Blank results,
 * errors and cancellation bring the input bar back instead.
 */
package com.zentenix.notchscreenview.askAI

import android.content.Context
import app.notch2.NotchLayoutHolder
import app.view.ViewAnimations
import com.zentenix.notchscreenview.R
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.askAI.AskAiManager
import com.zentenix.notchscreenviex.askAI.SpeechFeedback
import com.zentenix.notchscreenviex.askAI.SpeechRecognizerManager

internal class SpeechUiCallback(
    private val context: Context
) : SpeechRecognizerManager.Listener {

    companion object {
        private fun startListeningUi(context: Context) {
            val currentText = NotchLayoutHolder.questionTextView?.text?.trim()
            // Saves the label's text in lastAnswer so that showError can later tell whether to
            // keep the conversation view. A blank label leaves lastAnswer unchanged.
            if (!currentText.isNullOrEmpty()) {
                AskAiManager.lastAnswer = NotchLayoutHolder.questionTextView?.text?.toString()
            }
            AskAiManager.hideKeyboard()
            with(ViewAnimations) {
                NotchLayoutHolder.questionTextView?.show()
                NotchLayoutHolder.emptyStateLayout?.hide()
                NotchLayoutHolder.conversationLayout?.show()
                // The question label shows the listening text until partial results replace it.
                NotchLayoutHolder.questionTextView?.text =
                    StringResolver.resolve(context, R.string.listening)
                NotchLayoutHolder.editQuestionButton?.hide()
                NotchLayoutHolder.inputBarLayout?.scaleOut()
                NotchLayoutHolder.askInputText?.makeInvisible()
                NotchLayoutHolder.answerTextView?.text = ""
                NotchLayoutHolder.copyButton?.hide()
            }
        }

        private fun updatePartialText(partialText: String) {
            // Blank partials are ignored, so the listening text stays until real words arrive.
            if (partialText.isNotBlank()) {
                NotchLayoutHolder.questionTextView?.text = partialText
                with(ViewAnimations) {
                    NotchLayoutHolder.editQuestionButton?.show()
                }
            }
        }

        private fun showRecognizedText(recognizedText: String, context: Context) {
            with(ViewAnimations) {
                if (recognizedText.isNotBlank()) {
                    NotchLayoutHolder.questionTextView?.text = recognizedText
                    AskAiManager.sendRequest(recognizedText, context)
                } else {
                    AskAiManager.restoreQuestion()
                    NotchLayoutHolder.inputBarLayout?.scaleIn()
                    NotchLayoutHolder.askInputText?.show()
                }
                NotchLayoutHolder.editQuestionButton?.show()
            }
        }

        private fun showError(message: String) {
            with(ViewAnimations) {
                // While isBusy is set, a request is in flight and the input bar stays hidden.
                if (!AskAiManager.isBusy.get()) {
                    NotchLayoutHolder.inputBarLayout?.scaleIn()
                    NotchLayoutHolder.askInputText?.show()
                }
                // If nothing is saved in lastAnswer, the panel returns to its empty state.
                if (AskAiManager.lastAnswer == null) {
                    NotchLayoutHolder.questionTextView?.text = ""
                    NotchLayoutHolder.questionTextView?.hide()
                    NotchLayoutHolder.emptyStateLayout?.show()
                }
                AskAiManager.restoreQuestion(false)
                NotchLayoutHolder.askInputText?.show()
                NotchLayoutHolder.editQuestionButton?.show()
            }
            // Only messages that start with "network" or "internet", in any letter case, raise the
            // offline banner. For example, "Network timeout" raises it and "No network" does not.
            if (message.startsWith("network", true) || message.startsWith("internet", true)) {
                AskAiManager.showNoInternet()
            }
        }

        private fun resetToIdle() {
            SpeechFeedback.stop()
            AskAiManager.restoreQuestion()
            with(ViewAnimations) {
                NotchLayoutHolder.inputBarLayout?.scaleIn()
                NotchLayoutHolder.askInputText?.show()
            }
        }
    }

    override fun onListeningStarted() {
        AskAiManager.runOnMain { startListeningUi(context) }
        // The mic pulse is switched on from the calling thread, without waiting for the posted
        // view update.
        AskAiManager.updateMicPulse(true)
    }

    override fun onPartialResult(partialText: String) {
        AskAiManager.runOnMain { updatePartialText(partialText) }
    }

    override fun onResult(recognizedText: String) {
        AskAiManager.runOnMain { showRecognizedText(recognizedText, context) }
    }

    override fun onCancelled() {
        // The recognizer resets and the keyboard hides on the calling thread. Only the view reset
        // is posted to main.
        SpeechRecognizerManager.reset(context)
        AskAiManager.hideKeyboard()
        AskAiManager.runOnMain { resetToIdle() }
    }

    override fun onListeningStopped() {
        AskAiManager.updateMicPulse(false)
    }

    override fun onError(message: String) {
        AskAiManager.runOnMain { showError(message) }
    }
}

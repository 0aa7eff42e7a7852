package com.zentenix.notchscreenviex.askAI

import app.notch2.NotchLayoutHolder
import app.view.ViewAnimations.stopPulse

/**
 * The feedback shown while the Ask AI recognizer listens: the pulsing mic button.
 */
object SpeechFeedback {

    /** Ends the listening pulse on the mic button, also while a reply is busy. */
    fun stop() {
        NotchLayoutHolder.micButton?.stopPulse()
    }
}

/*
 * Holds one question with its answer, timestamped in milliseconds when created.
 */
package com.zentenix.notchscreenviex.askAI

import androidx.annotation.Keep

@Keep
data class QAItem(
    val question: String,
    val answer: String,
    val timestamp: Long = System.currentTimeMillis()
) {

}

package app.recorder

/**
 * Result of VideoInfoReader.analyzeUri: whether more than 40% of the 30 ms frames held speech, the
 * share and counts behind it, a short status message, and an error text when no audio was found.
 */
data class SpeechResult(
    val hasSpeech: Boolean,
    val speechPercent: Float,
    val totalFrames: Int,
    val speechFrames: Int,
    val message: String,
    val error: String?
)

package app.notch2

import android.content.SharedPreferences

object AITranscriptionManager {
    private const val KEY_AI_TRANSCRIPTION = "ai_transcription_enabled"

    /** The AI transcription icon is shown whenever the user turned AI transcription on. */
    fun showAITranscriptionIcon(prefs: SharedPreferences): Boolean =
        prefs.getBoolean(KEY_AI_TRANSCRIPTION, false)
}

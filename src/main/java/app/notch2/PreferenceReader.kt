package app.notch2

import app.recorder.ContactRepository

/**
 * Returns null when no preferences are available rather than an empty list.
 */
suspend fun preferenceReader(): List<String>? {
    val prefs = QuickSettingsManager.getPreferences()
    return prefs?.let { ContactRepository.loadFromPreferences(it) }
}

/*
 * Loads favourite contacts from QuickSettingsManager.preferences, returning null when those
 * preferences are unset.
 */
package app.notch2

import app.recorder.ContactRepository
import com.zentenix.notchscreenviex.Models.ContactModel

suspend fun preferenceReader(): List<ContactModel>? {
    val prefs = QuickSettingsManager.preferences
    return prefs?.let { ContactRepository.loadFavorites(it) }
}

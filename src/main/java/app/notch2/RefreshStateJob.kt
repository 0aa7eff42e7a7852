/*
 * Shows the voice record view, then sends the recording detector's content intent.
 */
package app.notch2

import app.notch.VoiceRecordingDetector

suspend fun refreshStateJob() {
    CallSessionManager.showVoiceRecord()
    NotchLayoutHolder.sendPendingIntent(intent = VoiceRecordingDetector.contentIntent)
}
